/*
 * View model for the instances grid page. It builds on the common grid base class: it supplies the
 * instance data facade, the filter definitions and the summary report, and it keeps a set of rows
 * the user has checked. Row commands open backup, restore, policy, credential and agent dialogs,
 * and some commands move the user to another page with a filter preset. Bulk commands read the
 * checked set. doCheck swaps each checked row's gear menu between a single-row popup and a bulk
 * popup.
 */
package com.ixleria.sqlsafe.ui.instances;

import com.ixleria.sqlsafe.common.grid.CommonGridViewModel;
import com.ixleria.sqlsafe.common.grid.CommonGridViewReport;
import com.ixleria.sqlsafe.data.agents.Agent;
import com.ixleria.sqlsafe.data.agents.ConnectionStatus;
import com.ixleria.sqlsafe.data.instances.Instance;
import com.ixleria.sqlsafe.data.instances.InstanceFacade;
import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.factory.ServiceFactoryProducer;
import com.ixleria.sqlsafe.server.web.ELFunctions;
import com.ixleria.sqlsafe.ui.components.filter.data.FilterData;
import com.ixleria.sqlsafe.ui.components.filter.model.Filter;
import com.ixleria.sqlsafe.ui.databases.columns.DatabasesColumns;
import com.ixleria.sqlsafe.ui.dialog.agentInstall.AgentInstallViewModel;
import com.ixleria.sqlsafe.ui.dialog.backup.BackupComposer;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.BackupPolicyDialog;
import com.ixleria.sqlsafe.ui.dialog.backupPolicy.SelectionInstanceDatabaseInfo;
import com.ixleria.sqlsafe.ui.dialog.logShippingPolicy.LogShippingPolicyDialog;
import com.ixleria.sqlsafe.ui.dialog.restore.RestoreComposer;
import com.ixleria.sqlsafe.ui.dialog.restorePolicy.RestorePolicyDialog;
import com.ixleria.sqlsafe.ui.instances.columns.InstancesColumns;
import com.ixleria.sqlsafe.ui.instances.converter.InstanceIconURLConverter;
import com.ixleria.sqlsafe.ui.instances.converter.InstanceStatusToBoolInversionConverter;
import com.ixleria.sqlsafe.ui.instances.filters.InstanceFilter;
import com.ixleria.sqlsafe.ui.instances.filters.InstanceFilterChild;
import com.ixleria.sqlsafe.ui.instances.filters.InstancesFilters;
import com.ixleria.sqlsafe.ui.instances.filters.InstancesOptionFilterValues;
import com.ixleria.sqlsafe.ui.operationhistory.columns.OperationHistoryColumns;
import com.ixleria.sqlsafe.ui.operationhistory.filters.OperationHistoryOptionFilterValues;
import com.ixleria.sqlsafe.ui.policies.columns.PoliciesColumns;
import com.ixleria.sqlsafe.ui.preferences.PreferencesUtil;
import com.ixleria.sqlsafe.utils.VersionComparator;
import com.ixleria.sqlsafe.utils.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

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
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.A;
import org.zkoss.zul.Column;
import org.zkoss.zul.Image;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Menupopup;
import org.zkoss.zul.Window;

@Init( superclass = true )
public class InstancesGridViewModel extends CommonGridViewModel {

    /**
     * Kept in a field so the page can bind to it through its getter and setter. The constructor
     * replaces this field with a new converter.
     */
    private InstanceIconURLConverter iconURLConverter;
    /**
     * Exposed through a getter only, so the view can bind to it but cannot replace it.
     */
    private InstanceStatusToBoolInversionConverter statusToBoolConverter = new InstanceStatusToBoolInversionConverter();
    /**
     * Holds the rows the user has checked. Being a HashSet, it depends on Instance equality, and
     * its iteration order is unspecified. The bulk commands, the group enable and visibility
     * getters, and the bulk popup all read it. It is emptied by clearSelection and after a
     * successful delete call.
     */
    private Set<Instance> pickedInstanceSet = new HashSet<>();

    @Override
    protected void setTotalRowsLabelValue() {
        // If the model is null, the label keeps its previous value.
        if( entitiesModel != null ) {
            int totalRows = entitiesModel.getSize();
        // Only a count of exactly 1 uses the singular key. A count of 0 uses the plural key, like
        // 2 or more do.
        lbTotalRows = totalRows ==1
                ? ELFunctions.getMessageWithParams( "Labels.sql-safe.instances.total-agent", totalRows )
                : ELFunctions.getMessageWithParams( "Labels.sql-safe.instances.total-agents", totalRows );
        }

    }

    @Wire
    Column serverVersionColumn;


    /**
     * Sets the fields the base class works from. The session variable name must match the one used
     * in setFiltersForNotContactedInstances, so that the preset filter is stored where this grid
     * keeps its preferences.
     */
    public InstancesGridViewModel() {
        this.entityFacade = new InstanceFacade();
        this.exportBeanClass = Instance.class;
        this.preferencesSessionVariableName = "SqlSafeInstancesSessionDataBean";
        iconURLConverter = new InstanceIconURLConverter();
    }

    @Override
    @AfterCompose
    public void afterCompose( @ContextParam( ContextType.VIEW ) Component view ) {
        // Wiring has to run first, because serverVersionColumn is null until the @Wire field is
        // filled from the view.
        Selectors.wireComponents( view, this, false );
        // Version strings get their own comparators, so sorting this column does not follow plain
        // text order.
        serverVersionColumn.setSortAscending( new VersionComparator( true ) );
        serverVersionColumn.setSortDescending( new VersionComparator( false ) );
        // A request such as "?filter=unreachable" stores an error-status filter in the session
        // before the base class composes the grid. Any other value, or no parameter, leaves the
        // stored filters unchanged.
        String type = Executions.getCurrent().getParameter("filter");
        if("unreachable".equals(type))
        {
            setFiltersForNotContactedInstances();
        }
        super.afterCompose( view );
    }
    public InstanceIconURLConverter getIconURLConverter() {
        return iconURLConverter;
    } 

    public void setIconURLConverter( InstanceIconURLConverter iconURLConverter ) {
        this.iconURLConverter = iconURLConverter;
    }

    public InstanceStatusToBoolInversionConverter getStatusToBoolConverter() {
        return statusToBoolConverter;
    }

    @Override
    protected ListModelList<Filter> getFiltersDefinition() {
        // Starts from the base class list and appends the instance filters. Only the STATUS filter
        // gets option children, which are OK and ERROR. The other filters are added without
        // children.
        ListModelList<Filter> filtersDefinition = super.getFiltersDefinition();

        Filter filter = new InstanceFilter( InstancesFilters.STATUS );
        filter.addFilterChild( new InstanceFilterChild( InstancesOptionFilterValues.STATUS_OK) );
        filter.addFilterChild( new InstanceFilterChild( InstancesOptionFilterValues.STATUS_ERROR ) );
        filtersDefinition.add( filter );

        filter = new InstanceFilter( InstancesFilters.INSTANCE_NAME );
        filtersDefinition.add( filter );

        filter = new InstanceFilter( InstancesFilters.STATUS_TEXT );
        filtersDefinition.add( filter );

        filter = new InstanceFilter( InstancesFilters.NUMBER_OF_DATABASES );
        filtersDefinition.add( filter );

        filter = new InstanceFilter( InstancesFilters.NUMBER_OF_POLICIES );
        filtersDefinition.add( filter );

        filter = new InstanceFilter( InstancesFilters.NUMBER_OF_OPERATIONS );
        filtersDefinition.add( filter );

        filter = new InstanceFilter( InstancesFilters.SQL_SERVER_VERSION );
        filtersDefinition.add( filter );

        filter = new InstanceFilter( InstancesFilters.POLICY_NAME );
        filtersDefinition.add( filter );

        return filtersDefinition;
    }

    @Override
    protected void clearSelection() {
        // Only the checked set is cleared. The gear icons and popups that doCheck changed are not
        // reset here.
        pickedInstanceSet.clear();
    }

    @Override
    protected CommonGridViewReport makeCommonGridViewReport() {
        // The report reads the current entitiesModel, so it reflects only the rows the grid holds
        // at that moment.
        InstancesGridViewReport instancesGridViewReport = new InstancesGridViewReport("Instances","","Instances Summary");
        instancesGridViewReport.setDataMapForListInstance(entitiesModel);
        return instancesGridViewReport;
    }

    @Command( "remove" )
    public void remove( @BindingParam( "instanceId" ) Integer instanceId ) {

        // A single id is wrapped in a list so that one-row removal and bulk removal share the same
        // delete path.
        List<Integer> parameters = new ArrayList<Integer>();
        parameters.add( instanceId );
        delete( parameters );
    }

    @Command( "removeSelected" )
    public void removeSelected() {

        // Collects the ids of every checked row. If nothing is checked, delete is called with an
        // empty list.
        List<Integer> parameters = new ArrayList<Integer>();
        for( Instance item : pickedInstanceSet ) {
            parameters.add( item.getInstanceId() );
        }
        delete( parameters );
    }

    /**
     * The service returns an error message, and an empty message means success. In that case the
     * grid is reloaded through refreshEntitiesList.
     */
    private void delete( List<Integer> parameterIds ) {
        String message = "";
        try {
            // The checked set is cleared only when the service call returns without throwing.
            message = ServiceFactoryProducer.getServiceFactory().getInstancesService().deleteInstances( parameterIds );
            pickedInstanceSet.clear();
        } catch( ServiceException e ) {
            // On a ServiceException, message stays empty. The error box is shown, and then the
            // else branch below still refreshes the list.
            WebUtil.showErrorBox( e, "Labels.sql-safe.instances.cant-remove" );
        }

        if( !message.isEmpty() ) {
            WebUtil.showErrorBox( new ServiceException( message ), "Labels.sql-safe.instances.cant-remove" );
        } else {
            refreshEntitiesList();
        }
    }

    @Command( "changeCredentials" )
    public void changeCredentials( @BindingParam( "instanceId" ) String instanceId ) {

        // The edit dialog gets the id as an Integer under the key "instance". A non-numeric string
        // makes Integer.valueOf throw NumberFormatException before any dialog opens.
        HashMap<String, Object> map = new HashMap<>();
        map.put( "instance", Integer.valueOf( instanceId ) );
        Window window = (Window) Executions.createComponents(
                "~./sqlsafe/parts/dialogs/editInstanceDialog.zul", null, map );
        window.doHighlighted();
    }

    @Command( "changeCredentialsForSelected" )
    public void changeCredentialsForSelected() {

        List<Integer> parameters = new ArrayList<Integer>();
        for( Instance item : pickedInstanceSet ) {
            parameters.add( item.getInstanceId() );
        }

        HashMap<String, Object> map = new HashMap<>();
        // The bulk variant opens the same dialog but passes a list under the key "instancesList"
        // instead of "instance".
        map.put( "instancesList", parameters );
        Window window = (Window) Executions.createComponents(
                "~./sqlsafe/parts/dialogs/editInstanceDialog.zul", null, map );
        window.doHighlighted();
    }

    @Command( "adHocBackup" )
    public void adHocBackup( @BindingParam( "instanceId" ) String instanceId ) {
        // Connection trouble, a null id and a ServiceException all lead to the same error box, and
        // no dialog opens in any of these cases.
        if( instanceId != null ) {
            try {
                // A non-empty result from checkServerState counts as a connection problem. The
                // wizard opens only when the result is empty.
                if( !ServiceFactoryProducer.getServiceFactory().getInstancesService()
                        .checkServerState( Integer.valueOf( instanceId ) ).isEmpty() ) {
                    WebUtil.showErrorBox( "Problems during connection to instance" );
                    return;
                }
            } catch( ServiceException e ) {
                WebUtil.showErrorBox( "Problems during connection to instance" );
                return;
            }
            // The wizard receives the id as the original String, not as an Integer. fromAdhoc
            // marks it as launched from a single row.
            HashMap<String, Object> map = new HashMap<>();
            map.put( "parameterType", BackupComposer.ParameterType.ByInstance );
            map.put( "instanceId", instanceId );
            map.put( "fromAdhoc", true );
            Window window = (Window) Executions.createComponents(
                    "parts/dialogs/backup/backup.zul", null, map );
            window.doHighlighted();
        }
        else {
            WebUtil.showErrorBox( "Problems during connection to instance" );
        }
    }

    @Command( "adHocRestore" )
    public void adHocRestore( @BindingParam( "instanceId" ) String instanceId ) {
        // Follows the same checks as adHocBackup, but opens the restore wizard.
        if( instanceId != null ) {
            try {
                if( !ServiceFactoryProducer.getServiceFactory().getInstancesService()
                        .checkServerState( Integer.valueOf( instanceId ) ).isEmpty() ) {
                    WebUtil.showErrorBox( "Problems during connection to instance" );
                    return;
                }
            } catch( ServiceException e ) {
                WebUtil.showErrorBox( "Problems during connection to instance" );
                return;
            }
            // Passes the same parameters as adHocBackup, with RestoreComposer's parameter type
            // instead.
            HashMap<String, Object> map = new HashMap<>();
            map.put( "parameterType", RestoreComposer.ParameterType.ByInstance );
            map.put( "instanceId", instanceId );
            map.put( "fromAdhoc", true );
            Window window = (Window) Executions.createComponents(
                    "parts/dialogs/restore/restore.zul", null, map );
            window.doHighlighted();
        }
        else {
        	WebUtil.showErrorBox( "Problems during connection to instance" );
        }
    }

    /**
     * The NotifyChange list names the getters that depend on the checked set. Without it, the bulk
     * toolbar buttons would keep their old enabled and visible state after a check changes.
     */
    @Command
    @NotifyChange( { "pickedInstanceSet", "groupInstallDisable", "groupUpdateDisable", "groupInstallVisible",
            "groupUpdateVisible", "groupCreateBackupDisabled" })
    public void doCheck( @BindingParam( "checked" ) boolean isPicked, @BindingParam( "picked" ) Instance item ) {

        // Once two or more rows are checked, every checked row is switched to the bulk popup. This
        // is redone each time a row is added, so a third row also picks up the bulk menu.
        if( isPicked ) {
            pickedInstanceSet.add( item );
            if( pickedInstanceSet.size() > 1 ) {
                updatePopupForBulkOps();
            }
        } else {
            // An unchecked row gets its own per-row popup and plain gear back. If only one row is
            // left checked, that row is restored too, because a bulk menu makes no sense for one
            // row. Row components are found by ids built from the instance id, so getFellow throws
            // if the row is not rendered.
            pickedInstanceSet.remove( item );
            A actionLink = (A) entitiesGrid.getFellow( "makeActionLink" + item.getInstanceId() );
            actionLink.setPopup(
                    (Menupopup) actionLink.getFellow( "actionsMenuPopup" + item.getInstanceId() ) );
            Image actionLinkImage = (Image) actionLink.getFirstChild();
            actionLinkImage.setSrc( ELFunctions.getImageURLWithoutSize( "gray-gear-16x16" ) );
            if( pickedInstanceSet.size() == 1 ) {
                for( Instance itemS : pickedInstanceSet ) {
                    A actionLinkS = (A) entitiesGrid.getFellow( "makeActionLink" + itemS.getInstanceId() );
                    actionLinkS.setPopup( (Menupopup) actionLinkS
                            .getFellow( "actionsMenuPopup" + itemS.getInstanceId() ) );
                    Image actionLinkImageS = (Image) actionLinkS.getFirstChild();
                    actionLinkImageS.setSrc( ELFunctions.getImageURLWithoutSize( "gray-gear-16x16" ) );
                }
            }
        }
    }

    /**
     * The checked set must not be empty, because the trailing comma is trimmed by shortening the
     * builder by one. For example, ids 3 and 7 give "3,7," and then "3,7". With no ids,
     * setLength(-1) throws.
     */
    public void updatePopupForBulkOps() {
        StringBuilder parameters = new StringBuilder();
        for( Instance item : pickedInstanceSet ) {
            parameters.append( item.getInstanceId() ).append( ',' );
        }
        parameters.setLength( parameters.length() - 1 );
        // An explicit iterator is used so that checked rows whose action link is no longer in the
        // grid can be dropped from the set while looping.
        Iterator<Instance> iter = pickedInstanceSet.iterator();
        while( iter.hasNext() ) {
            Instance item = iter.next();
            try {
                A actionLink = (A) entitiesGrid.getFellow( "makeActionLink" + item.getInstanceId() );
                setMenuPopupForBulkOps( actionLink, parameters.toString() );
                Image actionLinkImage = (Image) actionLink.getFirstChild();
                actionLinkImage.setSrc( ELFunctions.getImageURLWithoutSize( "gray-gear-bulk-16x16" ) );
            } catch( ComponentNotFoundException e ) {
                // A row that is not rendered, for example after filtering, is silently unchecked.
                // The bulk commands then ignore it.
                iter.remove();
            }
        }
    }

    public void setMenuPopupForBulkOps( A actionLink, String parameters ) {
        // Every checked row points at the same shared bulk popup, found by its fixed id.
        actionLink.setPopup( (Menupopup) actionLink.getFellow( "bulkActionsMenuPopup" ) );
        Component removeInstancesMenuItem = actionLink.getFellow( "removeInstancesMenuItem" );
        // Existing listeners are removed before one is added. Otherwise each call, which happens
        // on every extra check, would stack another handler, and one click would run
        // removeSelected several times.
        WebUtil.removeAllOnClickEventListeners( removeInstancesMenuItem, "onClick" );
        removeInstancesMenuItem.addEventListener( "onClick", new EventListener<Event>() {
            public void onEvent( Event event ) throws Exception {
                removeSelected();
            }
        } );
    }

    @Command( "showDatabases" )
    public void showDatabases( @BindingParam( "instanceName" ) String instanceName ) {
        // A null name does nothing. Otherwise the filter is stored in the target page's session
        // bean and the browser is redirected, so the databases page opens filtered to this
        // instance.
        if( instanceName == null ) {
            return;
        }

        FilterData filterData = new FilterData();
        filterData.put( DatabasesColumns.INSTANCE_NAME.getColumnId(), instanceName );
        PreferencesUtil.getInstance().setGridFilterPreferencesInSession( "DatabasesSessionDataBean",
                filterData );

        Executions.sendRedirect( "databases" );
    }

    @Command( "showPolicies" )
    public void showPolicies( @BindingParam( "instanceName" ) String instanceName ) {
        if( instanceName == null ) {
            return;
        }

        // Follows the same pattern as showDatabases, but targets the policies grid and its session
        // bean.
        FilterData filterData = new FilterData();
        filterData.put( PoliciesColumns.INSTANCE.getColumnId(), instanceName );
        PreferencesUtil.getInstance().setGridFilterPreferencesInSession( "PoliciesSessionDataBean",
                filterData );

        Executions.sendRedirect( "policies" );
    }

    @Command( "showOperations" )
    public void showOperations( @BindingParam( "instanceName" ) String instanceName ) {
        if( instanceName == null ) {
            return;
        }

        // Two filters are preset, so the history page opens with only this instance's failed
        // operations.
        FilterData filterData = new FilterData();
        filterData.put( OperationHistoryColumns.INSTANCE.getColumnId(), instanceName );
        filterData.put( OperationHistoryColumns.STATUS.getColumnId(),
                String.valueOf( OperationHistoryOptionFilterValues.STATUS_ERROR.getIntValue() ) );
        PreferencesUtil.getInstance().setGridFilterPreferencesInSession( "OperationHistorySessionDataBean",
                filterData );

        Executions.sendRedirect( "history" );
    }

    @Command( "openBackupDialog" )
    public void openBackupDialog() {
        // Nothing happens if a component with id "backupWizard" is already on the desktop. This
        // keeps a second wizard from opening.
        if( WebUtil.getComponentById( Executions.getCurrent().getDesktop(), "backupWizard" ) != null ) {
            return;
        }

        Window window = (Window) Executions.createComponents(
                "parts/dialogs/backup/backup.zul", null, null );
        window.doHighlighted();
    }

    @Command( "openRestoreDialog" )
    public void openRestoreDialog() {
        // Nothing happens while a component with id "restoreWizard" is on the desktop.
        if( WebUtil.getComponentById( Executions.getCurrent().getDesktop(), "restoreWizard" ) != null ) {
            return;
        }

        Window window = (Window) Executions.createComponents(
                "parts/dialogs/restore/restore.zul", null, null );
        window.doHighlighted();
    }
    
    @Command( "openOLRDialog" )
    public void openOLRDialog() {
        // Uses the same "restoreWizard" guard as openRestoreDialog, so the two wizards cannot open
        // on top of each other.
        if( WebUtil.getComponentById( Executions.getCurrent().getDesktop(), "restoreWizard" ) != null ) {
            return;
        }

        Window window = (Window) Executions.createComponents(
                "parts/dialogs/restore/olrWizard/restoreOLR.zul", null, null );
        window.doHighlighted();
    }    

    @Command( "openAddInstanceDialog" )
    public void openAddInstanceDialog() {
        if( WebUtil.getComponentById( Executions.getCurrent().getDesktop(), "addInstanceWizard" ) != null ) {
            return;
        }

        Window window = (Window) Executions.createComponents(
                "~./sqlsafe/parts/dialogs/addInstance.zul", null, null );
        // The grid is reloaded when the dialog closes, so any newly added instance shows up.
        window.addEventListener( "onClose", new EventListener<Event>() {

            @Override
            public void onEvent( Event event ) throws Exception {
                refreshEntitiesList();
            }
        });
        window.doHighlighted();
    }

    @Command
    public void createLogShippingPolicy() {
        LogShippingPolicyDialog.show( null, null, null );
    }

    @Command
    public void createRestorePolicy() {
        RestorePolicyDialog.show();
    }

    @Command
    public void createBackupPolicy() {
        BackupPolicyDialog.show( null, null, null );
    }

    @Command
    public void createBackupPolicyForInstance( @BindingParam( "instance") Instance instance ) {
        // The instance id is widened to long. The null second argument means the whole instance is
        // selected, not specific databases.
        BackupPolicyDialog.showWithInstancesSelection( Arrays.asList(
                new SelectionInstanceDatabaseInfo( (long) instance.getInstanceId(), null ) ) );
    }

    @Command
    public void createBackupPolicyForSelectedInstances() {
        List<SelectionInstanceDatabaseInfo> selectionInstanceDatabaseInfoList = new ArrayList<SelectionInstanceDatabaseInfo>();
        // Builds one selection entry for each checked instance, in the set's unspecified order.
        for( Instance pickedInstance : pickedInstanceSet ) {
            selectionInstanceDatabaseInfoList
                    .add( new SelectionInstanceDatabaseInfo( (long) pickedInstance.getInstanceId(), null ) );
        }
        BackupPolicyDialog.showWithInstancesSelection( selectionInstanceDatabaseInfoList );
    }

    @Command
    public void createRestorePolicyForSelected(
            @BindingParam( "instanceId" ) int instanceId ) {
        RestorePolicyDialog.showWithDbSelection( instanceId, null, null );
    }

    @Command
    public void createLogShippingPolicyForSelected(
            @BindingParam( "instanceId" ) int instanceId ) {
        LogShippingPolicyDialog.showWithDbSelection( instanceId, null, null );
    }

    @Command( "install" )
    public void install( @BindingParam( "instance" ) Instance instance ) {
        // The flag becomes the agent's needUpdate value. Install passes false and upgrade passes
        // true, and both report the connection as OK.
        boolean isInstalled = false;
        AgentInstallViewModel
                .show( Arrays.asList( initializeAgent( instance.getServerId(), instance.getServerName(),
                        isInstalled, ConnectionStatus.OK.getCode() ) ) );
    }

    @Command( "upgrade" )
    public void upgrade( @BindingParam( "instance" ) Instance instance ) {
        boolean isInstalled = true;
        AgentInstallViewModel
                .show( Arrays.asList( initializeAgent( instance.getServerId(), instance.getServerName(),
                        isInstalled, ConnectionStatus.OK.getCode() ) ) );
    }

    @Command( "installSelected" )
    public void installSelected() {
        boolean isInstalled = false;
        // Bulk install builds agents from the checked set, not from a single row.
        AgentInstallViewModel.show( initializeAgents( isInstalled, ConnectionStatus.OK.getCode() ) );
    }

    @Command( "upgradeSelected" )
    public void upgradeSelected( @BindingParam( "instance" ) Instance instance ) {
        boolean isInstalled = true;
        // The instance parameter is not read. The agents come from the checked set.
        AgentInstallViewModel.show( initializeAgents( isInstalled, ConnectionStatus.OK.getCode() ) );
    }

    private Agent initializeAgent( int serverId, String serverName, boolean isInstalled,
            int connectionStatus ) {
        // Wraps the instance's server in an Agent for the install dialog. The server id becomes
        // the agent id, widened to long.
        Agent agent = new Agent();
        agent.setAgentId( (long) serverId );
        agent.setComputerName( serverName );
        agent.setNeedUpdate( isInstalled );
        agent.setOnline( connectionStatus );
        return agent;
    }

    private List<Agent> initializeAgents( boolean isInstalled, int connectionStatus ) {
        List<Agent> agents = new ArrayList<Agent>();
        // Produces one agent per checked instance. An empty set gives an empty list.
        for( Instance pickedInstance : pickedInstanceSet ) {
            agents.add( initializeAgent( pickedInstance.getServerId(), pickedInstance.getServerName(),
                    isInstalled, connectionStatus ) );
        }
        return agents;
    }

    /**
     * Buttons are disabled unless every checked instance allows the action. With nothing checked,
     * both checks pass, so neither group button is disabled.
     */
    public boolean isGroupInstallDisable() {
        return !isAllAgentCanInstall();
    }

    public boolean isGroupUpdateDisable() {
        return !isAllAgentCanUpdate();
    }

    /**
     * Returns true for an empty set. The loop stops at the first instance that cannot install.
     */
    private boolean isAllAgentCanInstall() {
        boolean allAgentCanInstall = true;
        for( Instance pickedInstance : pickedInstanceSet ) {
            if( !pickedInstance.isCanAgentInstall() ) {
                allAgentCanInstall = false;
                break;
            }
        }
        return allAgentCanInstall;
    }

    private boolean isAllAgentCanUpdate() {
        boolean allAgentCanUpdate = true;
        for( Instance pickedInstance : pickedInstanceSet ) {
            if( !pickedInstance.isCanAgentUpdate() ) {
                allAgentCanUpdate = false;
                break;
            }
        }
        return allAgentCanUpdate;
    }
    
    /**
     * Install and update visibility are exact opposites, both based on the update check. With
     * instances A (update allowed) and B (update not allowed) checked, Install is shown and Update
     * is hidden. With nothing checked, Update is shown.
     */
    public boolean isGroupInstallVisible() {
        return !isAllAgentCanUpdate();
    }

    public boolean isGroupUpdateVisible() {
        return isAllAgentCanUpdate();
    }

    /**
     * True as soon as any checked instance has ERROR status. The fully qualified type is needed
     * because the imported ConnectionStatus is the agents one.
     */
    public boolean isGroupCreateBackupDisabled() {
        boolean groupCreateBackupDisabled = false;
        for( Instance pickedInstance : pickedInstanceSet ) {
            if( com.ixleria.sqlsafe.data.instances.ConnectionStatus.ERROR.equals( pickedInstance.getStatus() ) ) {
                groupCreateBackupDisabled = true;
                break;
            }
        }
        return groupCreateBackupDisabled;
    }

    public void setFiltersForNotContactedInstances( ){
       // Stores a status filter set to the ERROR option's numeric value under this grid's session
       // bean. afterCompose calls it before the base class builds the grid from those preferences.
       FilterData filterData = new FilterData();
       filterData.put( InstancesColumns.STATUS.getColumnId(),
               String.valueOf( InstancesOptionFilterValues.STATUS_ERROR.getIntValue() ) );
       PreferencesUtil.getInstance().setGridFilterPreferencesInSession( "SqlSafeInstancesSessionDataBean",
            filterData );
    }
}
