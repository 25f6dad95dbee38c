/*
 * Backs a ZK grid of virtual databases with the row-selection, filtering, reporting and dialog
 * commands on top of the shared grid view model. Rows the user checks are collected in one set,
 * and that set drives the remove-enabled flag, the select-all state and the switch of each picked
 * row's action menu between its own popup and a shared bulk popup. Dialogs opened from commands
 * report back through the listener callbacks implemented here. Each callback that reports a change
 * reloads the entity list and clears the selection.
 */
package com.ixleria.sqlsafe.ui.virtualDatabase;

import com.ixleria.sqlsafe.common.grid.CommonGridEntity;
import com.ixleria.sqlsafe.common.grid.CommonGridViewModel;
import com.ixleria.sqlsafe.common.grid.CommonGridViewReport;
import com.ixleria.sqlsafe.data.virtualDatabase.VirtualDatabase;
import com.ixleria.sqlsafe.data.virtualDatabase.VirtualDatabaseDescription;
import com.ixleria.sqlsafe.data.virtualDatabase.VirtualDatabaseFacade;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.components.filter.model.Filter;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.AttachFullBackupViewModel;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.BackupFilesDetailsDialog;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.SettingsViewModel;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.VirtualDatabaseDescriptionDialog;
import com.ixleria.sqlsafe.ui.dialog.virtualDatabase.attachMultipleBackups.AttachMultipleBackupsDialog;
import com.ixleria.sqlsafe.ui.virtualDatabase.converter.VirtualDBIconURLConverter;
import com.ixleria.sqlsafe.ui.virtualDatabase.converter.VirtualDBStatusToBoolInversionConverter;
import com.ixleria.sqlsafe.ui.virtualDatabase.filters.VirtualDatabaseFilter;
import com.ixleria.sqlsafe.ui.virtualDatabase.filters.VirtualDatabaseFilterChild;
import com.ixleria.sqlsafe.ui.virtualDatabase.filters.VirtualDatabaseFilters;
import com.ixleria.sqlsafe.ui.virtualDatabase.filters.VirtualDatabaseOptionFilterValues;
import com.ixleria.sqlsafe.ui.wizard.AbstractWizardViewModel;
import com.ixleria.sqlsafe.utils.DateConverter;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.security.context.SecurityContext;
import org.springframework.security.context.SecurityContextHolder;
import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.Init;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.ComponentNotFoundException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Image;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Menupopup;

@Init( superclass = true )
@AfterCompose( superclass = true )
public class VirtualDatabaseViewModel extends CommonGridViewModel implements DeleteVirtualDatabaseConfirmationViewModel.DialogListener, 
                                                                             VirtualDatabaseDescriptionDialog.DialogListener, 
                                                                             AttachFullBackupViewModel.DialogListener,
                                                                             AttachMultipleBackupsDialog.DialogListener
{
	/**
	 * The security context is taken from the thread that builds the view model, so that editVDB's
	 * finish callback can put it back later.
	 */
	protected static final Logger logger = Logger.getLogger(VirtualDatabaseViewModel.class);
	private VirtualDBIconURLConverter iconURLConverter;
	private VirtualDBStatusToBoolInversionConverter statusToBoolConverter = new VirtualDBStatusToBoolInversionConverter();
	/**
	 * Rows currently checked in the grid. canRemove, the bulk menus and removeBulk all read from
	 * this set.
	 */
	private Set<VirtualDatabase> pickedVirtualDBSet = new HashSet<VirtualDatabase>();
	private boolean canRemove;
	private boolean checkedAll = false;
	public static final String REFRESH_ENTITIES_LIST = "refresh-entities-list-event";
	private boolean deleteVirtualDatabase;
	private SecurityContext context;
	/**
	 * Written by the delete confirmation dialog through setDeleteVirtualDB and read by remove
	 * right after the dialog's show call returns.
	 */
	private boolean deleteVirtualDB;
	private boolean editVirtualDatabaseDescription;
	private VirtualDatabaseDescription virtualDatabaseDescription;
	private DateConverter dateConverter = new DateConverter();
	
	/**
	 * Fills in the superclass hooks: the facade that loads rows, the bean class used for export,
	 * and the session key under which grid preferences are stored.
	 */
	public VirtualDatabaseViewModel()
	{
		entityFacade = new VirtualDatabaseFacade();
		exportBeanClass = VirtualDatabase.class;
		preferencesSessionVariableName = "VirtualDatabaseSessionDataBean";
		iconURLConverter = new VirtualDBIconURLConverter();
		context = SecurityContextHolder.getContext();
	}

	public VirtualDBIconURLConverter getIconURLConverter() {
		return iconURLConverter;
	}

	public void setIconURLConverter(VirtualDBIconURLConverter iconURLConverter) {
		this.iconURLConverter = iconURLConverter;
	}
	
	public VirtualDBStatusToBoolInversionConverter getStatusToBoolConverter() {
		return statusToBoolConverter;
	}

	/**
	 * Appends three filters to those from the superclass. The status filter offers fourteen fixed
	 * status options, and the instance-name and database-name filters are added without options.
	 */
	@Override
	@SuppressWarnings( "unchecked" )
	protected ListModelList<Filter> getFiltersDefinition() {
		ListModelList<Filter> filtersDefinition = super.getFiltersDefinition();
		Filter filter = new VirtualDatabaseFilter(VirtualDatabaseFilters.STATUS);
		filter.addFilterChild(new VirtualDatabaseFilterChild(VirtualDatabaseOptionFilterValues.STATUS_ONLINE));
		filter.addFilterChild(new VirtualDatabaseFilterChild(VirtualDatabaseOptionFilterValues.STATUS_RESTORING));
		filter.addFilterChild(new VirtualDatabaseFilterChild(VirtualDatabaseOptionFilterValues.STATUS_RECOVERING));
		filter.addFilterChild(new VirtualDatabaseFilterChild(VirtualDatabaseOptionFilterValues.STATUS_RECOVERYPENDING));
		filter.addFilterChild(new VirtualDatabaseFilterChild(VirtualDatabaseOptionFilterValues.STATUS_SUSPECT));
		filter.addFilterChild(new VirtualDatabaseFilterChild(VirtualDatabaseOptionFilterValues.STATUS_EMERGENCY));
		filter.addFilterChild(new VirtualDatabaseFilterChild(VirtualDatabaseOptionFilterValues.STATUS_OFFLINE));
		filter.addFilterChild(new VirtualDatabaseFilterChild(VirtualDatabaseOptionFilterValues.STATUS_SERVEROFFLINE));
		filter.addFilterChild(new VirtualDatabaseFilterChild(VirtualDatabaseOptionFilterValues.STATUS_CREATINGCONTENTMAP));
		filter.addFilterChild(new VirtualDatabaseFilterChild(VirtualDatabaseOptionFilterValues.STATUS_CREATING));
		filter.addFilterChild(new VirtualDatabaseFilterChild(VirtualDatabaseOptionFilterValues.STATUS_CREATEFAILED));
		filter.addFilterChild(new VirtualDatabaseFilterChild(VirtualDatabaseOptionFilterValues.STATUS_LICENSEEXPIRED));
		filter.addFilterChild(new VirtualDatabaseFilterChild(VirtualDatabaseOptionFilterValues.STATUS_DETACHED));
		filter.addFilterChild(new VirtualDatabaseFilterChild(VirtualDatabaseOptionFilterValues.STATUS_UNKNOWN));
		filtersDefinition.add(filter);
		filter = new VirtualDatabaseFilter(VirtualDatabaseFilters.INSTANCE_NAME);
		filtersDefinition.add(filter);
		filter = new VirtualDatabaseFilter(VirtualDatabaseFilters.DATABASE_NAME);
		filtersDefinition.add(filter);
		return filtersDefinition;
	}

	@Command
	public void attachBackupFile()
	{
		AttachFullBackupViewModel.show(this);
	}
	
	/**
	 * Called back by the single-backup attach dialog; the grid reloads only when the dialog
	 * reports that a database was added.
	 */
	@Override
	public void addVirtualDB(boolean addVirtualDatabase) 
	{	
		if (addVirtualDatabase == true)
		{
			refreshVDB();
		}
	}
	
	@Command
	public void attachBackupFiles()
	{
		AttachMultipleBackupsDialog.show(this);
	}
	
	/**
	 * Called back by the multiple-backups attach dialog, with the same reload-only-on-true rule as
	 * addVirtualDB.
	 */
	@Override
	public void addVirtualDBMultiple(boolean addVirtualDatabase) 
	{		
		if (addVirtualDatabase == true)
		{
			refreshVDB();
		}
	}
	
	@Command
	public void changeSettings()
	{
		SettingsViewModel.show();

	}
	
	/**
	 * Reloads the rows and then empties the selection, so the picked set and the select-all box
	 * never point at rows from before the reload.
	 */
	@Command("refreshVDB")
	public void refreshVDB()
	{
		refreshEntitiesList();
		clearSelection();
	}
	
	public String getHelp()
	{
		return "http://help.example/x/G4QlB";
	}
	
	@Override
	protected void clearSelection() 
	{
		pickedVirtualDBSet.clear();
		setCheckedAll(false);
		isCanRemove();
		BindUtils.postNotifyChange(null,null,this,"canRemove");
		BindUtils.postNotifyChange(null,null,this,"checkedAll");
	}
	
	/**
	 * Recomputes the flag from the picked set on every read: one or more picked rows gives true,
	 * an empty set gives false.
	 */
	public boolean isCanRemove() {
		if (pickedVirtualDBSet.size() >= 1)
		{
			canRemove = true;
		}		
		else
		{
			canRemove = false;
		}		
		return canRemove;	
	}
	
	public boolean isCheckedAll() 
	{
		return checkedAll;
	}

	public void setCheckedAll(boolean checkedAll)
	{
		this.checkedAll = checkedAll;
	}
	
	/**
	 * Builds the export report with a fixed title and summary and an empty second argument, and
	 * feeds it the rows currently held in entitiesModel.
	 */
	@Override
	protected CommonGridViewReport makeCommonGridViewReport() 
	{
		VirtualDatabaseGridViewReport virtualDatabaseGridViewReport = new VirtualDatabaseGridViewReport("Virtual Databases", "", "Virtual Databases Summary");
		virtualDatabaseGridViewReport.setDataMapForListInstance(entitiesModel);
		return virtualDatabaseGridViewReport;
	}

	/**
	 * Chooses the singular label key only for exactly one row: 1 gives total-agent, while 0 or 5
	 * give total-agents. When entitiesModel is null the label is left as it was.
	 */
	@Override
	protected void setTotalRowsLabelValue() 
	{
		if(entitiesModel != null)
		{
			int totalRows = entitiesModel.getSize();
			lbTotalRows = totalRows == 1 ?
					ELFunctions.getMessageWithParams("Labels.sql-safe.instances.total-agent", totalRows) :
					ELFunctions.getMessageWithParams("Labels.sql-safe.instances.total-agents", totalRows);
		}
	}
	
	/**
	 * Accepts a comma-separated id list, such as "12,15", which becomes the Long values 12 and 15.
	 * Any token that is not a number makes Long.parseLong throw.
	 */
	@Command("remove")
	public void remove( @BindingParam("virtualDBId") String virtualDBIdAll)
	{
		List<String> virtualDBIdTokens;
		virtualDBIdTokens = Arrays.asList(virtualDBIdAll.split(","));
		List<Long> virtualDBIdList = new ArrayList<Long>();
		for (String virtualDBId : virtualDBIdTokens)
		{
			virtualDBIdList.add(Long.parseLong(virtualDBId));
		}
		// The count shown in the confirmation dialog. With nothing picked and the single id "7" it
		// is 1, and with three rows picked it is 3.
		int selectedVDBs;
		if (pickedVirtualDBSet == null || pickedVirtualDBSet.isEmpty()){
			if(virtualDBIdTokens.size() == 1){
				selectedVDBs = 1;
			}else{
				selectedVDBs = pickedVirtualDBSet.size();		
			}
		} else{ 
			selectedVDBs = pickedVirtualDBSet.size();
		}
		DeleteVirtualDatabaseConfirmationViewModel.show(this, virtualDBIdList, selectedVDBs);
		// Only when the dialog has set the delete flag are the matching restore operations
		// cancelled and the grid reloaded. A service failure is printed, and the reload still
		// runs.
		if(deleteVirtualDB)
		{
			try
			{
				ServiceFactoryProducer.getServiceFactory().getOperationHistoryService().cancelRestoreByActionIds(virtualDBIdList);
			} 
			catch (ServiceException e)
			{
				e.printStackTrace();
			}
			refreshVDB();
		}
	}
	
	/**
	 * With no rows picked, shows an error box. Otherwise it subscribes to the refresh queue, joins
	 * the picked ids with commas (ids 3 and 8 give "3,8") and passes them to remove, which parses
	 * them back into numbers.
	 */
	@Command("removeBulk")
	@NotifyChange( { "pickedVirtualDBSet", "canRemove" } )
	public void removeBulk() throws ServiceException
	{	
		if(pickedVirtualDBSet == null || pickedVirtualDBSet.isEmpty())
		{
			WebUtil.showErrorBox("Choose virtual database to delete.");
		}
		else
		{
			subscribeForRefreshEntitiesList();
			List<Long> vDBIds = new ArrayList<Long>();
			for (VirtualDatabase virtualDatabase: pickedVirtualDBSet)
			{
				vDBIds.add(new Long(virtualDatabase.getVirtualDBId()));
			}
			remove(StringUtils.join(vDBIds,','));
		}
	}
	
	@Override
	public void setDeleteVirtualDB(boolean deleteDBs) 
	{
		this.deleteVirtualDB = deleteDBs;
	}

	/**
	 * A returned message that is not empty is shown as an error, and an empty one leads to a
	 * reload. If the service throws, message stays empty, so the reload also runs after the error
	 * box.
	 */
	private void delete( List<Integer> parameterIds )
	{
		String message = "";
		try
		{
			message = ServiceFactoryProducer.getServiceFactory().getInstancesService().deleteInstances(parameterIds);
			pickedVirtualDBSet.clear();
		} 
		catch (ServiceException e)
		{
			WebUtil.showErrorBox(e, "Labels.sql-safe.virtual-database.cant-remove");
		}
		if(!message.isEmpty())
		{
			WebUtil.showErrorBox(new ServiceException(message), "Labels.sql-safe.virtual-database.cant-remove");
		}
		else
		{
			refreshEntitiesList();
		}
	}
	
	/**
	 * renderAll makes the grid build every row first, so that the per-row checkbox components
	 * exist for the fellow lookup. A row whose checkbox is still not found is recorded through
	 * doCheck without its box being ticked.
	 */
	@Command
	@NotifyChange( { "pickedVirtualDBSet", "canRemove" } )
	public void selectAllCheckboxes( @BindingParam( "checked" ) boolean checked )
	{
		entitiesGrid.renderAll();
		for ( CommonGridEntity element : entitiesModel )
		{
			doCheck( checked, (VirtualDatabase)element );
			Component checkbox = entitiesGrid.getFellowIfAny( "virtualDatabaseCheckbox_" + ( (VirtualDatabase)element ).getVirtualDBId() );
			if ( checkbox != null )
			{
				( (Checkbox)checkbox ).setChecked( checked );
			}
		}
	}
	
	/**
	 * When a row is checked and more than one row is then picked, every picked row's menu is
	 * switched to the bulk popup. Unchecking a row restores that row's own menu through
	 * removeBulkOps.
	 */
	@Command
    @NotifyChange( { "pickedVirtualDBSet", "canRemove", "checkedAll" } )
    public void doCheck( @BindingParam( "checked" ) boolean isPicked, @BindingParam("picked") VirtualDatabase item )  
	{
		if(isPicked) 
		{
			pickedVirtualDBSet.add(item);
			if (pickedVirtualDBSet.size() > 1)
			updatePopupForBulkOps();
		}
        else
        {
			pickedVirtualDBSet.remove(item);
			removeBulkOps(item);
        }
   }

	/**
	 * Gives the unchecked row back its own actions popup and the plain gear icon. If exactly one
	 * row remains picked, that row is reset too, because the bulk menu is shown only while two or
	 * more rows are picked.
	 */
	public void removeBulkOps(VirtualDatabase item)
	{
		A actionLink = (A)entitiesGrid.getFellow("makeActionLink" + item.getVirtualDBId());
		actionLink.setPopup((Menupopup)actionLink.getFellow("actionsMenuPopup" + item.getVirtualDBId()));
		Image actionLinkImage = (Image)actionLink.getFirstChild();
		actionLinkImage.setSrc(ELFunctions.getImageURLWithoutSize("gray-gear-16x16"));
		if (pickedVirtualDBSet.size() == 1)
		{
			for(VirtualDatabase itemS : pickedVirtualDBSet)
			{
				A actionLinkS = (A)entitiesGrid.getFellow("makeActionLink" + itemS.getVirtualDBId());
				actionLinkS.setPopup((Menupopup)actionLinkS.getFellow("actionsMenuPopup" + itemS.getVirtualDBId()));
				Image actionLinkImageS = (Image)actionLinkS.getFirstChild();
				actionLinkImageS.setSrc(ELFunctions.getImageURLWithoutSize("gray-gear-16x16"));
			}
		}
	}
	
	/**
	 * Builds the comma-joined id list, for example "4,9", and trims the last comma. That trim
	 * needs a non-empty set, which doCheck guarantees by calling this only when more than one row
	 * is picked.
	 */
	public void updatePopupForBulkOps()
	{
		StringBuilder parameters = new StringBuilder();
        for(VirtualDatabase item : pickedVirtualDBSet)
        {
        	parameters.append(item.getVirtualDBId()).append(',');
        }
        parameters.setLength(parameters.length() - 1);                                      
        // Picked rows whose action link cannot be found are dropped from the set. Removing them
        // through the iterator avoids a ConcurrentModificationException during the loop.
        Iterator<VirtualDatabase> iter = pickedVirtualDBSet.iterator();
        while (iter.hasNext())
        {
            VirtualDatabase item = iter.next();
            try
            {
            	A actionLink = (A)entitiesGrid.getFellow("makeActionLink" + item.getVirtualDBId());
            	setMenuPopupForBulkOps(actionLink, parameters.toString());
            	Image actionLinkImage = (Image)actionLink.getFirstChild();
    			actionLinkImage.setSrc(ELFunctions.getImageURLWithoutSize("gray-gear-bulk-16x16"));
            }
            catch(ComponentNotFoundException e)
            {
                iter.remove();  
            }
        }
	}
	
	/**
	 * Existing click listeners on the remove item are cleared before the new one is added, so
	 * repeated bulk switches leave a single removeBulk handler on that item.
	 */
	public void setMenuPopupForBulkOps(A actionLink, String parameters)
	{
		actionLink.setPopup((Menupopup)actionLink.getFellow("bulkActionsMenuPopup"));
		Component removeVDBMenuItem = actionLink.getFellow("removeVDBMenuItem");
		WebUtil.removeAllOnClickEventListeners(removeVDBMenuItem, Events.ON_CLICK);
		removeVDBMenuItem.addEventListener(Events.ON_CLICK, new EventListener<Event>()
		{
			@Override
			public void onEvent(Event event) throws Exception
			{
				removeBulk();
			}
		});
	}
	
	/**
	 * Looks up the session-scoped queue, creating it if absent, and adds a listener that reloads
	 * the grid whenever an event is published on that queue.
	 */
	public void subscribeForRefreshEntitiesList()
	{
		EventQueue<Event> queue = EventQueues.lookup(REFRESH_ENTITIES_LIST, EventQueues.SESSION, true);
		if(queue != null)
		{
			queue.subscribe(new EventListener<Event>()
			{
				@Override
				public void onEvent(Event arg) throws Exception
				{
					refreshEntitiesList();
				}
			});
		}
	}
	/**
	 * Opens the multiple-backups dialog in edit mode for the parsed id. On finish the captured
	 * security context is restored before the reload, and cancelling does nothing.
	 */
	@Command
	public void editVDB( @BindingParam( "virtualDBId" ) String virtualDBIdAll)
	{
		AttachMultipleBackupsDialog.show(this, Long.valueOf(virtualDBIdAll), new AbstractWizardViewModel.WizardListener()
		{
			@Override
			public void onFinish() 
			{
				// Setting back the context of security, because if you don't
	    		// setup this the security context will wrong at this point
	    		SecurityContextHolder.setContext(context);
				refreshEntitiesList();
			}
			
			@Override
			public void onCancel() {
				// Nothing to do on cancel
				
			}
		});
	}
	
	@Command( "openBackupFilesDetails" )
	public void openBackupFilesDetails( @BindingParam( "virtualDatabase" ) VirtualDatabase virtualDatabase)
	{
		BackupFilesDetailsDialog dialog = new BackupFilesDetailsDialog();
		dialog.showDialogbox(virtualDatabase);
	}
	
	@Command( "openDescription" )
	public void openDescription( @BindingParam( "virtualDatabase" ) VirtualDatabase virtualDatabase) 
	{		
		
		VirtualDatabaseDescriptionDialog dialog = new VirtualDatabaseDescriptionDialog();
		dialog.showDialogbox(this, virtualDatabase);
	}

	/**
	 * Callback from the description dialog. Only when editing was confirmed is the description
	 * saved and the grid reloaded. A save failure is printed, and the reload still happens.
	 */
	@Override
	public void setEditVirtualDBDescription(boolean editDescription, VirtualDatabaseDescription virtualDatabaseDescription) 
	{
		this.editVirtualDatabaseDescription = editDescription;
		this.virtualDatabaseDescription = virtualDatabaseDescription;
		if(editVirtualDatabaseDescription)
		{
			try
			{
				ServiceFactoryProducer.getServiceFactory().getVirtualDatabaseService().editVirtualDatabaseDescription(virtualDatabaseDescription);
			}
			catch (ServiceException e)
			{
				e.printStackTrace();
			}
			refreshVDB();
		}
	}
	
	public DateConverter getDateConverter()
	{
		return dateConverter;
	}
}
