/*
 * Backs the agents grid page in ZK MVVM: it gives the base grid the agent facade, filter
 * definitions, row-count label and export report, and tracks which rows the user has ticked.
 * Ticking or unticking a row goes through doCheck, which updates the sorted picked set, switches
 * each picked row's gear link between its own actions popup and a shared bulk popup, and
 * recomputes the install, upgrade, enable, disable and properties link flags the view binds to.
 * Bulk commands read the picked set at the moment they run, and several of them empty it
 * afterwards. A "filter=unreachable" request parameter stores an error-status filter in session
 * preferences before the base class composes the view.
 */
package com.ixleria.sqlsafe.ui.agents;

import com.ixleria.sqlsafe.common.grid.CommonGridEntity;
import com.ixleria.sqlsafe.common.grid.CommonGridViewModel;
import com.ixleria.sqlsafe.common.grid.CommonGridViewReport;
import com.ixleria.sqlsafe.data.agents.Agent;
import com.ixleria.sqlsafe.data.agents.AgentFacade;
import com.ixleria.sqlsafe.data.agents.SortAgents;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.server.web.session.SessionUtil;
import com.ixleria.sqlsafe.ui.agents.columns.AgentsColumns;
import com.ixleria.sqlsafe.ui.agents.converter.AgentIconURLConverter;
import com.ixleria.sqlsafe.ui.agents.filters.AgentFilter;
import com.ixleria.sqlsafe.ui.agents.filters.AgentFilterChild;
import com.ixleria.sqlsafe.ui.agents.filters.AgentsFilters;
import com.ixleria.sqlsafe.ui.agents.filters.AgentsOptionFilterValues;
import com.ixleria.sqlsafe.ui.components.filter.data.FilterData;
import com.ixleria.sqlsafe.ui.components.filter.model.Filter;
import com.ixleria.sqlsafe.ui.dialog.agentInstall.AgentInstallViewModel;
import com.ixleria.sqlsafe.ui.dialog.agentProperties.AgentPropertiesViewModel;
import com.ixleria.sqlsafe.ui.preferences.PreferencesUtil;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.Init;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.ComponentNotFoundException;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Image;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Menupopup;

@Init(superclass = true)
public class AgentsGridViewModel extends CommonGridViewModel {

    private AgentIconURLConverter iconURLConverter;
    /**
     * Ordered by the SortAgents comparator, so iteration order is fixed and an agent the
     * comparator treats as equal to one already present is not added twice. Every group link flag
     * and every bulk action is computed from this set.
     */
    private SortedSet<Agent> pickedAgentSet = new TreeSet<>(new SortAgents());
    /**
     * Holds only the last value computed by isCanRefresh; nothing else writes it.
     */
    private boolean canRefresh;
    /**
     * The group flags below are bound by the view and recomputed by doCheck after each tick
     * change. Their setters only assign the field and post no change notification.
     */
    private boolean groupInstallVisible;
    private  boolean groupInstallDisable;
    private boolean groupUpgradeVisible;
    private boolean groupEnableVisible;
    private boolean groupDisableVisible;
    private boolean groupPropertiesLinkDisabled;

    /**
     * Injected by ZK wiring and may be null, which is why refreshAgents checks it before
     * unticking.
     */
    @Wire
    Checkbox selectAllCheckbox;

    /**
     * Configures the base grid: which facade loads rows, which bean class is exported, and the
     * session key under which grid preferences are kept. The key matches the one used by
     * setFiltersForNotContactedAgents.
     */
    public AgentsGridViewModel() {
        super();
        entityFacade = new AgentFacade();
        exportBeanClass = Agent.class;
        preferencesSessionVariableName = "AgentsSessionDataBean";
        iconURLConverter = new AgentIconURLConverter();
    }

    @Override
    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view) {
        // The filter preference is written before delegating to the base composition step, so it
        // is already in the session when that step runs.
        String type = Executions.getCurrent().getParameter("filter");
        if("unreachable".equals(type))
        {
            setFiltersForNotContactedAgents();
        }
        super.afterCompose(view);
    }

    public AgentIconURLConverter getIconURLConverter() {
        return iconURLConverter;
    }

    public void setIconURLConverter(AgentIconURLConverter iconURLConverter) {
        this.iconURLConverter = iconURLConverter;
    }

    public boolean isCanRefresh() {

        // Recomputed on every read, so it is true only while no agent is picked; doCheck calls
        // this to keep the cached field in step.
        canRefresh = pickedAgentSet.isEmpty();
        return canRefresh;
    }

    @Override
    protected ListModelList<Filter> getFiltersDefinition() {

        // Eleven agent filters are appended after whatever the base class defines. Only STATUS
        // (three options) and SEND_STATUS (two options) get fixed choice children; the others are
        // added with no children.
        ListModelList<Filter> filtersDefinition = super.getFiltersDefinition();
        Filter filter;
        filter = new AgentFilter(AgentsFilters.STATUS);
        filter.addFilterChild(new AgentFilterChild(AgentsOptionFilterValues.STATUS_OK));
        filter.addFilterChild(new AgentFilterChild(AgentsOptionFilterValues.STATUS_WARNING));
        filter.addFilterChild(new AgentFilterChild(AgentsOptionFilterValues.STATUS_ERROR));
        filtersDefinition.add(filter);
        filter = new AgentFilter(AgentsFilters.COMPUTER_NAME);
        filtersDefinition.add(filter);
        filter = new AgentFilter(AgentsFilters.VERSION);
        filtersDefinition.add(filter);
        filter = new AgentFilter(AgentsFilters.MANAGEMENT_SERVER);
        filtersDefinition.add(filter);
        filter = new AgentFilter(AgentsFilters.MAX_LOAD);
        filtersDefinition.add(filter);
        filter = new AgentFilter(AgentsFilters.PRIORITY);
        filtersDefinition.add(filter);
        filter = new AgentFilter(AgentsFilters.SEND_STATUS);
        filter.addFilterChild(new AgentFilterChild(AgentsOptionFilterValues.SEND_STATUS_ON));
        filter.addFilterChild(new AgentFilterChild(AgentsOptionFilterValues.SEND_STATUS_OFF));
        filtersDefinition.add(filter);
        filter = new AgentFilter(AgentsFilters.VDI_TRANS_LIMIT);
        filtersDefinition.add(filter);
        filter = new AgentFilter(AgentsFilters.VDI_BUFFERS);
        filtersDefinition.add(filter);
        filter = new AgentFilter(AgentsFilters.VDI_BLOCK_SIZE);
        filtersDefinition.add(filter);
        filter = new AgentFilter(AgentsFilters.VDI_TIMEOUT);
        filtersDefinition.add(filter);

        return filtersDefinition;
    }

    @Override
    protected void setTotalRowsLabelValue() {
        // With no model yet the label keeps its previous value.
        if(entitiesModel!=null) {
            int totalRows = entitiesModel.getSize();
            // Singular key only for exactly one row; 0 rows and 5 rows both use the plural key.
            lbTotalRows = (totalRows == 1)
                    ? ELFunctions
                    .getMessageWithParams("Labels.sql-safe.agents.total-agent", totalRows)
                    : ELFunctions
                    .getMessageWithParams("Labels.sql-safe.agents.total-agents", totalRows);
        }
    }

    @Override
    protected void clearSelection() {
        // Only empties the set; the group link flags and row popups are left as they were.
        pickedAgentSet.clear();
    }

    @Override
    protected CommonGridViewReport makeCommonGridViewReport() {
        // The report is fed the rows currently in the grid model, so it reflects the active
        // filtering.
        AgentsGridViewReport agentsGridViewReport = new AgentsGridViewReport("Agents", "", "Agents Summary");
        agentsGridViewReport.setDataMapForListInstance(entitiesModel);
        return agentsGridViewReport;
    }

    @Command
    @NotifyChange({"pickedAgentSet", "canRefresh"})
    public void doCheck(@BindingParam("checked") boolean isPicked,
                        @BindingParam("picked") Agent item) {

        // On a tick the item is added and every picked row's popup is rebuilt as a bulk popup; the
        // size check always passes right after an add. On an untick only that row's own popup and
        // icon are restored.
        if (isPicked) {
            pickedAgentSet.add(item);
            if(pickedAgentSet.size()>=1){
            updatePopupForBulkOps();
            }
        } else {
            pickedAgentSet.remove(item);
            removeBulkOps(item);
        }
        // All four link groups are recomputed after every change, whichever way the box went, and
        // canRefresh is refreshed last.
        setGroupInstallUpgradeLink();
        setGroupPropertiesLink();
        setEnableLink();
        setDisableLink();
        isCanRefresh();
    }
    private void setGroupPropertiesLink() {
        // Disabled as soon as any picked agent is not installed; an empty selection leaves the
        // properties link enabled.
        for (Iterator<Agent> iterator = pickedAgentSet.iterator(); iterator.hasNext(); ) {
            Agent agent = iterator.next();
            if (!agent.isInstalled()) {
                groupPropertiesLinkDisabled = true;
                BindUtils.postNotifyChange(null, null, this, "groupPropertiesLinkDisabled");
                return;
            }
        }
        groupPropertiesLinkDisabled = false;
        BindUtils.postNotifyChange(null, null, this, "groupPropertiesLinkDisabled");
    }
    private void setEnableLink() {
        // Without access, or with more than one picked agent, the enable link is hidden outright.
        if (!SessionUtil.canAccess()) {
            groupEnableVisible = false;
            BindUtils.postNotifyChange(null, null, this, "groupEnableVisible");
            return;
        }
        if(pickedAgentSet.size() >1){
            groupEnableVisible = false;
            BindUtils.postNotifyChange(null, null, this, "groupEnableVisible");
            return;
        }
        // With one picked agent, the flag copies isEnableLinkVisible from the row in the grid
        // model whose agent id matches, compared with Objects.equals so null ids don't throw. With
        // no picked agent the loop does nothing and the flag keeps its previous value, though a
        // change notification is still posted.
        for (Iterator<Agent> iterator = pickedAgentSet.iterator(); iterator.hasNext(); ) {
            Long agentId = iterator.next().getAgentId();
            for (CommonGridEntity agent : entitiesModel) {
                if(Objects.equals(((Agent)agent).getAgentId(), agentId)){
                    if(((Agent)agent).isEnableLinkVisible()) {
                        groupEnableVisible = true;
                        break;
                    }
                    else {
                        groupEnableVisible = false;
                        break;
                    }
                }
        }
        }

        BindUtils.postNotifyChange(null, null, this, "groupEnableVisible");
    }

    private void setDisableLink() {
        // Same rules as setEnableLink, using isDisableLinkVisible: hidden without access or with
        // more than one pick, otherwise copied from the matching grid row.
        if (!SessionUtil.canAccess()) {
            groupDisableVisible = false;
            BindUtils.postNotifyChange(null, null, this, "groupDisableVisible");
            return;
        }
        if(pickedAgentSet.size() >1 ){
            groupDisableVisible = false;
            BindUtils.postNotifyChange(null, null, this, "groupDisableVisible");
            return;
        }

        for (Iterator<Agent> iterator = pickedAgentSet.iterator(); iterator.hasNext(); ) {
            Long agentId = iterator.next().getAgentId();
            for (CommonGridEntity agent : entitiesModel) {
                if(Objects.equals(((Agent)agent).getAgentId(), agentId)){
                    if(((Agent)agent).isDisableLinkVisible()) {
                        groupDisableVisible = true;
                        break;
                    }
                    else {
                        groupDisableVisible = false;
                        break;
                    }
                }
            }
        }

        BindUtils.postNotifyChange(null, null, this, "groupDisableVisible");
    }
    private void setGroupInstallUpgradeLink() {
        // Without access both links are hidden; groupInstallDisable is neither changed nor
        // notified on this path.
        if (!SessionUtil.canAccess()) {
            groupInstallVisible = false;
            groupUpgradeVisible = false;
            BindUtils.postNotifyChange(null, null, this, "groupInstallVisible");
            BindUtils.postNotifyChange(null, null, this, "groupUpgradeVisible");
            return;
        }
        // Default is an enabled install link and a hidden upgrade link. Agents are checked in set
        // order: an installed, current agent disables install, hides upgrade and stops the scan;
        // an installed agent needing an update hides install and shows upgrade but the scan goes
        // on. Agents that are not installed change nothing. Example: picked A (needs update) then
        // B (current) first shows upgrade, then B switches back to install, disabled.
        groupInstallVisible = true;
        groupInstallDisable = false;
        groupUpgradeVisible = false;
        for (Iterator<Agent> iterator = pickedAgentSet.iterator(); iterator.hasNext(); ) {
            Agent agent = iterator.next();
            if (agent.isInstalled() && !agent.isNeedUpdate()) {
                groupInstallVisible = true;
                groupInstallDisable = true;
                groupUpgradeVisible = false;
                break;
            } else if (agent.isInstalled() && agent.isNeedUpdate()) {
                groupInstallVisible = false;
                groupUpgradeVisible = true;
            }
        }

        BindUtils.postNotifyChange(null, null, this, "groupInstallDisable");
        BindUtils.postNotifyChange(null, null, this, "groupInstallVisible");
        BindUtils.postNotifyChange(null, null, this, "groupUpgradeVisible");
    }
    public void removeBulkOps(Agent item) {
        // The row's link may not be rendered, in which case there is nothing to restore.
        A actionLink = (A) entitiesGrid.getFellowIfAny("makeActionLink" + item.getAgentId());
        if (actionLink == null) {
            return;
        }
        // Restores the row's own actions popup and the plain gear icon; the first child of the
        // link is assumed to be its Image.
        actionLink.setPopup((Menupopup) actionLink.getFellow("actionsMenuPopup" + item.getAgentId()));
        Image actionLinkImageS = (Image) actionLink.getFirstChild();
        actionLinkImageS.setSrc(ELFunctions.getImageURLWithoutSize("gray-gear-16x16"));
    }
    public void updatePopupForBulkOps(){
        // Builds a comma-separated id list: picked ids 3 and 7 give "3,7". The trailing comma is
        // trimmed by shortening the buffer, which needs at least one picked agent; doCheck only
        // calls this right after an add.
        StringBuilder parameters = new StringBuilder();
        for(Iterator<Agent> iter = pickedAgentSet.iterator(); iter.hasNext();){
            Agent item = iter.next();
            parameters.append(item.getAgentId()).append(',');
        }
        parameters.setLength(parameters.length() - 1);
        // Each picked row's link gets the bulk popup and the bulk gear icon.
        for(Iterator<Agent> iter = pickedAgentSet.iterator(); iter.hasNext();){
            Agent item = iter.next();
            try{
                 A actionLink = (A) entitiesGrid.getFellow("makeActionLink" + item.getAgentId());
                 setMenuPopupForBulkOps(actionLink, parameters.toString());
                 Image actionLinkImage = (Image) actionLink.getFirstChild();
                 actionLinkImage.setSrc(ELFunctions.getImageURLWithoutSize("gray-gear-bulk-16x16"));
              }catch (ComponentNotFoundException e){
                // A picked agent whose link can't be found in the grid is dropped from the
                // selection. Removing through the iterator avoids a
                // ConcurrentModificationException from the TreeSet.
                iter.remove();
                }
        }
    }
    @Command("installSelected")
    public void installSelected() {
        // The dialog gets a copy because the set is emptied on the next line; removeAll of itself
        // clears every element.
        AgentInstallViewModel.show(new ArrayList<>(pickedAgentSet));
        pickedAgentSet.removeAll(pickedAgentSet);
     }

    @Command("upgradeSelected")
    public void upgradeSelected() {
        // Opens the same install dialog as installSelected, with the same copy-then-clear order.
        AgentInstallViewModel.show(new ArrayList<>(pickedAgentSet));
        pickedAgentSet.removeAll(pickedAgentSet);
    }
    @Command("setInstantRestoreForInstance")
    @NotifyChange("entitiesModel")
    public void setInstantRestoreForInstance(@BindingParam("instanceId") Long instanceId, @BindingParam("enabled") boolean enabled) {
        // Wraps the single instance id in a one-element list for the shared service call, then
        // reloads the grid so the row shows the new state.
        List<Long> ids = new ArrayList<>();
        ids.add(instanceId);
        setInstantRestore(enabled, ids);
        refreshEntitiesList();
    }
    @Command("setInstantRestoreForSelected")
    public void setInstantRestore(boolean enabled, List<Long> ids) {
        // The request map uses the keys "enabled" and "serversIds". A ServiceException is only
        // printed, so callers continue and reload the list whether or not the call succeeded.
        HashMap request = new HashMap<>();
        request.put("enabled", enabled);
        request.put("serversIds", ids);

        try {
            ServiceFactoryProducer.getServiceFactory().getAgentsService().setInstantRestoreOnServers(request);
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    private List<Long> collectPickedAgents() {
        // Both collectors walk the same sorted set, so index i in the id list and in the version
        // list refer to the same agent; agentsPropertiesForSelected relies on that pairing.
        List<Long> parameters = new ArrayList<>();

        for (Iterator<Agent> iterator = pickedAgentSet.iterator(); iterator.hasNext(); ) {
            Agent item = iterator.next();
            parameters.add(item.getAgentId());
        }

        return parameters;
    }
    private List<String> collectVersionOfPickedAgents() {
        List<String> version = new ArrayList<>();

        for (Iterator<Agent> iterator = pickedAgentSet.iterator(); iterator.hasNext(); ) {
            Agent item = iterator.next();
            version.add(item.getVersion());
        }

        return version;
    }

    @Command
    @NotifyChange({"pickedAgentSet", "canRefresh"})
    public void selectAllCheckboxes(@BindingParam("checked") boolean checked) {


        // Runs doCheck for each row in the model, so the set, popups and link flags update row by
        // row just as for manual ticks. The row's checkbox component is then synced only if it is
        // rendered.
        for (CommonGridEntity element : entitiesModel) {

            doCheck(checked, (Agent) element);
            Component temp = entitiesGrid.getFellowIfAny("agentCheckbox_" + ((Agent) element).getAgentId());
            if (temp != null) {
                ((Checkbox) temp).setChecked(checked);
            }
        }
    }

    @Command
    @NotifyChange({"pickedAgentSet", "canRefresh", "entitiesModel"})
    public void refreshAgents() {

        // Ids are sent to the service as an Object array built from the picked set.
        List<Long> parameters = new ArrayList<>();

        for (Iterator<Agent> iterator = pickedAgentSet.iterator(); iterator.hasNext(); ) {
            Agent item = iterator.next();
            parameters.add(item.getAgentId());
        }

        try {
            ServiceFactoryProducer.getServiceFactory().getAgentsService().refreshAgents(parameters.toArray());
            // Only after the service call succeeds are the picked agents marked with refresh
            // status 1, the scheduler started, the selection emptied and the header checkbox
            // unticked.
            for (Iterator<Agent> iterator = pickedAgentSet.iterator(); iterator.hasNext(); ) {
                iterator.next().setRefreshStatus(1);
            }
            agentsScheduler();

            pickedAgentSet.clear();

            if (null != selectAllCheckbox) {
                selectAllCheckbox.setChecked(false);
            }

        } catch (ServiceException e) {
            // On failure an error box is shown and the selection is kept, so the user can retry.
            WebUtil.showErrorBox(e, "Labels.sql-safe.agents.cant-refresh-agents-status");
        }

    }

    @Command("editProperties")
    public void editProperties(@BindingParam("instanceId") Long instanceId, @BindingParam("version") String version, @BindingParam("computerName") String computerName) {
        AgentPropertiesViewModel.showAgentPropertiesDialog(instanceId, version, computerName);
    }  @Command("agentsPropertiesForSelected")
    public void agentsPropertiesForSelected() {
        // With exactly one pick, the computer name is looked up from the grid row with the same id
        // and stays empty if no row matches. Any other count, zero included, opens the multi-agent
        // dialog with the paired id and version lists.
        List<Long> parameters =collectPickedAgents();
        List<String> versions=collectVersionOfPickedAgents();
        String computerName="";
        if(parameters.size()==1) {
            for (CommonGridEntity agent : entitiesModel) {
                if(((Agent)agent).getAgentId().equals(parameters.get(0))){
                    computerName=(((Agent)agent).getComputerName());
                    break;
                }
            }
            AgentPropertiesViewModel.showAgentPropertiesDialog(parameters.get(0), versions.get(0),computerName);
        }
        else {
            AgentPropertiesViewModel.showAgentPropertiesDialog(parameters, versions);
        }
    }
    @Command("installAgent")
    public void installAgent(@BindingParam("agent") Agent agent) {
        // Opens the install dialog for just this row's agent, yet still empties the whole picked
        // set afterwards.
        List<Agent> agents = new ArrayList<>();
        agents.add(agent);
        AgentInstallViewModel.show(agents);
        pickedAgentSet.removeAll(pickedAgentSet);

    }

    @Command("upgradeAgent")
    public void upgradeAgent(@BindingParam("agent") Agent agent) {
        // Same flow as installAgent: a one-agent list goes to the shared install dialog and the
        // selection is cleared.
        List<Agent> agents = new ArrayList<>();
        agents.add(agent);
        AgentInstallViewModel.show(agents);
        pickedAgentSet.removeAll(pickedAgentSet);
    }
    public void setMenuPopupForBulkOps(A actionLink, String parameters) {
        // The bulk popup and its four menu items are shared by every row's link. Existing onClick
        // listeners are removed before adding new ones because this runs once per picked row on
        // every tick; without the removal handlers would stack and one click would run an action
        // several times.
        actionLink.setPopup((Menupopup) actionLink.getFellow("bulkActionsMenuPopup"));
        Component installAgentsMenuItem = actionLink.getFellow("installAgentsMenuItem");
        WebUtil.removeAllOnClickEventListeners(installAgentsMenuItem, "onClick");
        installAgentsMenuItem.addEventListener("onClick", new EventListener<Event>() {
            @Override
            public void onEvent(Event event) throws Exception {
                // Handlers read pickedAgentSet when clicked, not when wired, so they act on the
                // selection at click time.
                installSelected();
            }
        });
        Component upgradeAgentsMenuItem = actionLink.getFellow("upgradeAgentsMenuItem");
        WebUtil.removeAllOnClickEventListeners(upgradeAgentsMenuItem, "onClick");
        upgradeAgentsMenuItem.addEventListener("onClick", new EventListener<Event>() {
            @Override
            public void onEvent(Event event) throws Exception {
                upgradeSelected();

            }
        });
        Component enableInstantRestoreMenuItem = actionLink.getFellow("enableInstantRestoreMenuItem");
        WebUtil.removeAllOnClickEventListeners(enableInstantRestoreMenuItem,"onClick");
        enableInstantRestoreMenuItem.addEventListener("onClick", new EventListener<Event>() {
            @Override
            public void onEvent(Event event) throws Exception {
                // Both instant restore items send the picked ids and then reload the grid list;
                // the selection itself is not cleared here.
                setInstantRestore(true, collectPickedAgents());
                refreshEntitiesList();

            }
        });
        Component disableInstantRestoreMenuItem = actionLink.getFellow("disableInstantRestoreMenuItem");
        WebUtil.removeAllOnClickEventListeners(disableInstantRestoreMenuItem, "onClick");
        disableInstantRestoreMenuItem.addEventListener("onClick", new EventListener<Event>() {
            @Override
            public void onEvent(Event event) throws Exception {
                setInstantRestore(false, collectPickedAgents());
                refreshEntitiesList();

            }
        });
    }

    public boolean isGroupInstallVisible() {
        return groupInstallVisible;
    }

    public void setGroupInstallVisible(boolean isGroupInstall) {
        this.groupInstallVisible = isGroupInstall;
    }

    public boolean isGroupInstallDisable() {
        return groupInstallDisable;
    }

    public void setGroupInstallDisable(boolean groupInstallDisable) {
        this.groupInstallDisable = groupInstallDisable;
    }

    public boolean isGroupUpgradeVisible() {
        return groupUpgradeVisible;
    }

    public void setGroupUpgradeVisible(boolean groupUpgradeVisible) {
        this.groupUpgradeVisible = groupUpgradeVisible;
    }

    public boolean isGroupEnableVisible() {
        return groupEnableVisible;
    }

    public void setGroupEnableVisible(boolean groupEnableVisible) {
        this.groupEnableVisible = groupEnableVisible;
    }

    public boolean isGroupDisableVisible() {
        return groupDisableVisible;
    }

    public void setGroupDisableVisible(boolean groupDisableVisible) {
        this.groupDisableVisible = groupDisableVisible;
    }

    public boolean isGroupPropertiesLinkDisabled() {
        return groupPropertiesLinkDisabled;
    }
    public void setFiltersForNotContactedAgents() {
        FilterData filterData = new FilterData();
        // Stores a single filter on the status column equal to the error option's integer value,
        // under the same session key the constructor gives the base grid.
        filterData.put(AgentsColumns.STATUS.getColumnId(), String.valueOf(AgentsOptionFilterValues.STATUS_ERROR.getIntValue()));
        PreferencesUtil.getInstance().setGridFilterPreferencesInSession("AgentsSessionDataBean", filterData);
    }
}
