/*
 * A ZK composer base that fills a Div with a list of alert-style action items, keeping a full list
 * and a condensed copy of its first condenseListThreshold entries, and pushes counts, highest
 * severity and visibility flags through an AnnotateDataBinder. doAfterCompose reads the grid
 * visibility flag from per-user session data, creates the binder, then calls displayActionItems.
 * That method snapshots the old list, has the subclass refill actionItems through loadActionItems,
 * carries over open detail panels, recomputes totals and reloads all bindings. The first display
 * subscribes to the session "dismissAlert" queue, so each event on it rebuilds the list. The click
 * handlers swap between the full and condensed lists and show or hide the grid, and the show/hide
 * choice is stored per user.
 */
package com.ixleria.sqlsafe.ui.dashboard.alerts;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.session.SessionUtil;
import com.ixleria.sqlsafe.data.dashboard.Link;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;

/**
 * Use this class as a base to show a generic action items list 
 */
public abstract class BaseActionItemsListComposer<T> extends SelectorComposer<Div>{

	static final long serialVersionUID = 1L;

	/**
	 * Holds one alert's message keys, affected objects and display flags. The getters pick the
	 * multi wording when objects has more than one entry or objectCount exceeds one.
	 */
	public static class ActionItem<T> {
		protected Integer severity = -1;
		protected Integer alertType = -1;
		protected String singleObjectHeaderMsgKey = ""; //message for displaying entity names. EX: Errors on MyInstance
		protected String multiObjectHeaderMsgKey = ""; //message displayed when there is multiple instances are affected
		protected String singleObjectShortDetailsMsgKey = "";
		protected String multiObjectShortDetailsMsgKey = "";
		protected String longDetailsMsgKey = ""; // displayed when the short details are hidden
		protected List<T> objects = new ArrayList<T>();
		protected Integer objectCount = 0;
		protected List<Link> links = new ArrayList<Link>();
		protected boolean detailVisible = false;
		protected boolean refreshing = false;
		protected boolean selected = false;

		public Integer getAlertType() {
			return alertType;
		}

		public void setAlertType(Integer alertType) {
			this.alertType = alertType;
		}

		/**
		 * Either test alone is enough: with objects empty and objectCount 3, the multi key is
		 * returned.
		 */
		public String getTitle(){
			if (objects.size() > 1 || objectCount > 1){
				return getMultiObjectHeaderMsgKey();	
			}else{
				return getSingleObjectHeaderMsgKey();
			}
		}

		public String getSingleObjectHeaderMsgKey() {
			return singleObjectHeaderMsgKey;
		}

		public void setSingleObjectHeaderMsgKey(String singleObjectHeaderMsgKey) {
			this.singleObjectHeaderMsgKey = singleObjectHeaderMsgKey;
		}

		public String getMultiObjectHeaderMsgKey() {
			return multiObjectHeaderMsgKey;
		}

		public void setMultiObjectHeaderMsgKey(String multiObjectHeaderMsgKey) {
			this.multiObjectHeaderMsgKey = multiObjectHeaderMsgKey;
		}

		public String getLongDetailsMsgKey() {
			return longDetailsMsgKey;
		}

		public void setLongDetailsMsgKey(String longDetailsMsgKey) {
			this.longDetailsMsgKey = longDetailsMsgKey;
		}

		public List<T> getObjects() {
			return objects;
		}

		public void setObjects(List<T> objects) {
			this.objects = objects;
		}

		public Integer getObjectCount() {
			return objectCount;
		}

		public void setObjectCount(Integer count) {
			this.objectCount = count;
		}

		public Integer getSeverity() {
			return severity;
		}

		/**
		 * Returns an image path rather than text. Severities 0 and 1 and any value outside 0 to 3,
		 * including the default -1, map to the informational icon. Severity must not be null,
		 * because the switch unboxes it.
		 */
		public String getSeverityLabel() {
			return switch (severity) {
				case 0 -> "~./sqlsafe/images/severity-informational.png";
				case 1 -> "~./sqlsafe/images/severity-informational.png";
				case 2 -> "~./sqlsafe/images/severity-warning.png";
				case 3 -> "~./sqlsafe/images/severity-critical.png";
				default -> "~./sqlsafe/images/severity-informational.png";
			};
		}

		public void setSeverity(Integer severity) {
			this.severity = severity;
		}

		/**
		 * In the multi case the key is used as a MessageFormat pattern with objects.size() as
		 * argument {0}, not objectCount. With objects empty and objectCount 4, {0} is formatted as
		 * 0.
		 */
		public String getShortDetailsMsgKey() {
			if (objects.size() > 1 || objectCount > 1){
				return MessageFormat.format(getMultiObjectShortDetailsMsgKey(), objects.size());	
			}else {
				return getSingleObjectShortDetailsMsgKey();
			}
		}

		public String getMultiObjectShortDetailsMsgKey() {
			return multiObjectShortDetailsMsgKey;
		}

		public void setMultiObjectShortDetailsMsgKey(String message) {
			this.multiObjectShortDetailsMsgKey = message;
		}

		public String getSingleObjectShortDetailsMsgKey() {
			return singleObjectShortDetailsMsgKey;
		}

		public void setSingleObjectShortDetailsMsgKey(String message) {
			this.singleObjectShortDetailsMsgKey = message;
		}

		public boolean isDetailVisible() {
			return detailVisible;
		}

		public void setDetailVisible(boolean detailVisible) {
			this.detailVisible = detailVisible;
		}

		/**
		 * Asks the dashboard service on every call instead of returning the field, and reports
		 * false when the service throws ServiceException.
		 */
		public boolean isRefreshing() {
			try {
				return ServiceFactoryProducer.getServiceFactory().getDashboardService().isAlertsRefreshing();
			} catch (ServiceException e) {
				return false;
			}
		}

		public void setRefreshing(boolean refreshing) {
			this.refreshing = refreshing;
		}

		public List<Link> getLinks() {
			return links;
		}

		public void setLinks(List<Link> links) {
			this.links = links;
		}
		
		/**
		 * Uses the same test as getTitle and getShortDetailsMsgKey, so all three agree on single
		 * versus multi wording.
		 */
		public boolean hasMultipleObjects() {
			if (objects.size() > 1 || objectCount > 1){
				return true;
			}else{
				return false;
			}
		}

		public void setSelected(boolean selected){
			this.selected = selected;
		}
		
		public boolean getSelected(){
			return this.selected;
		}
		
	}

	/**
	 * Sets how many items the condensed list holds. The expand/collapse link is shown only when
	 * the full list is longer than this.
	 */
	protected Integer condenseListThreshold = 5;
	/**
	 * Chooses which list is bound as "actionItems": the full list when true, the condensed prefix
	 * when false.
	 */
	protected Boolean showingAll= false;
	protected Boolean showActionItemsGrid = true;
	protected Integer totalItems = 0;

	/**
	 * actionItems is filled by the subclass. shortActionItems is a prefix copy rebuilt whenever
	 * its first entries may have changed.
	 */
	protected ListModelList<ActionItem<T>> actionItems = new BindingListModelList(new ArrayList<ActionItem<T>>(), false);
	protected ListModelList<ActionItem<T>> shortActionItems = new BindingListModelList(new ArrayList<ActionItem<T>>(), false);

	@Wire
	protected Label actionItemCountLabel;

	@Wire
	protected Div actionItemsDiv;

	@Wire
	protected Grid actionItemsGrid;

	@Wire
	protected Button showHideAllLink;

	@Wire
	protected Image actionItemHeaderImage;

	protected AnnotateDataBinder binder;

	/**
	 * Created on the first display only, so later rebuilds do not subscribe a second listener to
	 * the same queue.
	 */
	private EventListener<Event> dismissAlertListener;

	@Override
	public void doAfterCompose(Div comp) throws Exception {
		super.doAfterCompose(comp);
		//read showActionItemsGrid settings from session
		String showingAllString = SessionUtil.getDataForCurrentUser(getShowActionItemsGridDataKey());
		// A missing session value means the grid is shown. Any stored value other than "true",
		// ignoring case, parses as false.
		showActionItemsGrid = showingAllString != null ? Boolean.parseBoolean(showingAllString) : true;
		// The binder must exist before displayActionItems, updateCounts or removeActionItem run,
		// since each of them uses it.
		binder = new AnnotateDataBinder(comp);
		displayActionItems();
	}

	protected void postRefreshEvent(String queueName, String eventName, Object data){
		// Passing false means the queue is not created, so the event is published only if some
		// code has already opened this queue in the session.
		EventQueue<Event> q = EventQueues.lookup(queueName, EventQueues.SESSION, false);
		if(q != null) {
			q.publish(new Event(eventName, null, data));
		}
	}

	protected void postRecommendationRefreshEvent(Object data){
		// Passing true creates the session queue on demand, so the recommendation event is
		// published even if no one has looked it up before.
		EventQueue<Event> q = EventQueues.lookup("recommendation-refresh-event-queue", EventQueues.SESSION, true);
		if(q != null) {
			q.publish(new Event("recommendation-refresh-event", null, data));
		}
	}

	/**
	 * Sums objectCount over all items and keeps the highest severity, starting from -1, so an
	 * empty list gives 0 and -1. For example, counts 2 and 3 with severities 1 and 3 give 5 and 3.
	 * Only the count label and header image are reloaded.
	 */
	protected void updateCounts() {
		// Update total instance count
		totalItems=0;
		int highestSeverity = -1;
		for (Iterator countIterator = actionItems.iterator(); countIterator.hasNext(); ) {
			ActionItem<?> actionItem = (ActionItem<?>) countIterator.next();
			totalItems += actionItem.getObjectCount();	
			if (actionItem.getSeverity()>highestSeverity){
				highestSeverity = actionItem.getSeverity();
			}
		}

		binder.bindBean("totalActionItemsCount", totalItems);
		binder.bindBean("highestSeverity", highestSeverity);
		binder.bindBean("formattedTotalMessage", ELFunctions.getUpperCaseMessageWithParams("Messages.you-have-x-health-check-recommendations", new Object[]{totalItems}));
		binder.loadComponent(actionItemCountLabel);
		binder.loadComponent(actionItemHeaderImage);
	}

	protected void displayActionItems() {
		// if there is pre-existing action item list, restore its detail grid's state(opened/closed).
		ListModelList<ActionItem<T>> oldActionItems = new BindingListModelList(new ArrayList<ActionItem<T>>(), false);
		for (Iterator itemsIterator = actionItems.iterator(); itemsIterator.hasNext(); ) {
			ActionItem<T> item = (ActionItem<T>) itemsIterator.next();
			oldActionItems.add(item);
		}

		actionItems.clear();
		shortActionItems.clear();

		// The subclass must add its items to actionItems here. The condensed list and totals are
		// derived from it afterwards.
		loadActionItems();
		// Restoring active detail grid's states
		int index=0;
		if (!actionItems.isEmpty()){
			for (Iterator oldItemsIterator = oldActionItems.iterator(); oldItemsIterator.hasNext(); ) {
				ActionItem<?> item = (ActionItem<?>) oldItemsIterator.next();
				if (item.detailVisible){
					// Matching is by position. An open old item at index i reopens only the new
					// item at the same index, and only when both have the same long details key,
					// ignoring case. If a new item is inserted at the front, later open panels
					// close.
					if(index < actionItems.size() && actionItems.get(index) != null && item.longDetailsMsgKey.equalsIgnoreCase(actionItems.get(index).longDetailsMsgKey)){
						actionItems.get(index).detailVisible = true;
					}
				}
				index +=1;
			}
		}
		if (showActionItemsGrid){
			// echoEvent delivers onRestoreDetailGrids to the grid in a later request, so its
			// listener runs after the reloaded rows have been rendered.
			Events.echoEvent("onRestoreDetailGrids", actionItemsGrid, null);
		}

		// Update total instance count
		totalItems=0;
		int highestSeverity = -1;
		for (Iterator totalsIterator = actionItems.iterator(); totalsIterator.hasNext(); ) {
			ActionItem<?> actionItem = (ActionItem<?>) totalsIterator.next();
			totalItems += actionItem.getObjectCount();
			if (actionItem.getSeverity()>highestSeverity){
				highestSeverity = actionItem.getSeverity();
			}
		}

		//add data points to shortActionItems
		shortActionItems.addAll(actionItems.subList(0, Math.min(condenseListThreshold, actionItems.getSize())));

		// Bind vars for display
		if (showingAll){
			binder.bindBean("actionItems", actionItems);
		}else {
			binder.bindBean("actionItems", shortActionItems);
		}
		// For example, with the threshold at 5, six items show the link and five do not.
		binder.bindBean("showExpandCollapseLink", actionItems.size() > condenseListThreshold);
		binder.bindBean("showingAll", showingAll);
		binder.bindBean("totalActionItemsCount", totalItems);
		binder.bindBean("formattedTotalMessage", getFormattedTotalMessage(totalItems));
		binder.bindBean("showActionItemsGrid", showActionItemsGrid);
		binder.bindBean("highestSeverity", highestSeverity);

		// Pushes every bound bean into the components in one pass, including the list chosen
		// above.
		binder.loadAll();

		if (dismissAlertListener == null) {
			EventQueue<Event> eq = EventQueues.lookup("dismissAlert", EventQueues.SESSION, true);
			dismissAlertListener = new EventListener<Event>() {

				@Override
				public void onEvent(Event event) throws Exception {
					// Any publish on "dismissAlert" in this session rebuilds the whole list
					// through loadActionItems.
					displayActionItems();
				}
			};
			eq.subscribe(dismissAlertListener);
		}
	}

	protected void removeActionItem(ActionItem<?> actionItem) {
		removeActionItem(actionItem, true);
	}

	/**
	 * Finds the item by equality. The condensed copy is rebuilt only when the removed index fell
	 * inside its prefix, so removing index 7 with a threshold of 5 leaves it unchanged. Totals and
	 * highest severity are not recalculated here.
	 */
	protected void removeActionItem(ActionItem<?> actionItem, boolean reLoad) {
		int i = actionItems.indexOf(actionItem);
		if (i >= 0){
			actionItems.remove(i);
			if (i<condenseListThreshold){
				shortActionItems.clear();
				shortActionItems.addAll(actionItems.subList(0, Math.min(condenseListThreshold, actionItems.getSize())));
			}
		}

		binder.bindBean("showExpandCollapseLink", actionItems.size() > condenseListThreshold);
		binder.loadAll();
	}	

	/**
	 * Returns the per-user session key under which the grid's shown/hidden state is read and
	 * written.
	 */
	protected abstract String getShowActionItemsGridDataKey();

	/**
	 * Receives the summed objectCount of all items and returns the text bound as
	 * "formattedTotalMessage".
	 */
	protected abstract String getFormattedTotalMessage(Integer totalItems);

	protected abstract void loadActionItems();

	public abstract void onClickDismissItemLink(Event event);

	public abstract void onClickRefreshItemLink(Event event);

	public abstract void onClickToggleDetailsLink(Event event);

	public abstract void onClickHeadingLink(Event event);

	public abstract void onClickExportReportsLink(Event event);

	/**
	 * onClick event handler of "See All" link in action items list.
	 */
	@Listen("onClick = #seeAllLink")
	public void onClickSeeAllLink(Event event){
		// Every detail panel is closed before the list is swapped, so no open state carries
		// between the two views.
		for (ActionItem<T> actionItem:actionItems){
			actionItem.setDetailVisible(false);
		}
		if (showingAll){
			binder.bindBean("actionItems", shortActionItems);
		}else {
			binder.bindBean("actionItems", actionItems);
		}
		// The toggle runs after the binding, so the list bound above follows the old value: if all
		// items were showing, the condensed list is bound.
		this.showingAll = !showingAll;

		binder.bindBean("showingAll", showingAll);

		binder.loadComponent(this.actionItemsGrid);
	}

	/**
	 * onClick event handler of "Show All"/"Hide All" link in action items grid header.
	 */
	@Listen("onClick = #showHideAllLink")
	public void onClickShowHideAllLink(Event event){
		this.showActionItemsGrid = !showActionItemsGrid;
		// Hiding the grid closes every detail panel. Showing it again leaves the flags as they
		// are.
		if (!showActionItemsGrid){
			for (ActionItem<T> actionItem : actionItems) {
				actionItem.setDetailVisible(showActionItemsGrid);
			}
		}
		// Stored so that the next doAfterCompose for this user restores the same choice.
		SessionUtil.setCurrentUserData(getShowActionItemsGridDataKey(), Boolean.toString(showActionItemsGrid));

		binder.bindBean("showActionItemsGrid", showActionItemsGrid);

		binder.loadComponent(this.actionItemsDiv);
		binder.loadComponent(this.actionItemsGrid);
		binder.loadComponent(this.showHideAllLink);
	}

}
