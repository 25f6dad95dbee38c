package com.ixleria.sqlsafe.data.dashboard.alerts;

/**
 * Additional info about the alert called from Alert model
 * depending of the metric,, we keep additional metadata here
 */
public class AlertAdditionalInfo {

        /**
         * Both flags default to false, so a key missing from the alert's AdditionalInfo reads as
         * false.
         */
        private boolean agentIsInstalled;
        private boolean agentNeedUpdate;

        /**
         * Gets whether agent installed is on managed instance
         * @return boolean if the backup agent is installed on managed instance
         */
        public boolean isAgentIsInstalled() {
            return agentIsInstalled;
        }

        /**
         * Sets whether agent installed is on managed instance
         * @param agentIsInstalled - boolean flag
         */
        public void setAgentIsInstalled(boolean agentIsInstalled) {
            this.agentIsInstalled = agentIsInstalled;
        }

        /**
         * Gets whether agent needs upgrade
         * @return boolean flag for backup agent if it needs upgrade
         */
        public boolean isAgentNeedUpdate() {
            return agentNeedUpdate;
        }

        /**
         * Sets flag that notifies backup agent needs to be upgraded
         * @param agentNeedUpgrade - boolean flag
         */
        public void setAgentNeedUpdate(boolean agentNeedUpgrade) {
            // The parameter name differs from the field, but it sets the need-update flag read by
            // isAgentNeedUpdate.
            this.agentNeedUpdate = agentNeedUpgrade;
        }
}
