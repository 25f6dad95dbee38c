/*
 * Builds the URL rewrite rules that map public /sqlsafe/{instance}/... paths onto internal
 * /~./sqlsafe/ resources, capturing the instance segment from the path. The rewrite framework
 * finds this provider through its annotation and calls getConfiguration to get the rule set. Each
 * inbound rule logs a message at INFO and then forwards the request.
 */
package com.ixleria.sqlsafe.rewrite.provider;

import javax.servlet.ServletContext;

import org.ocpsoft.logging.Logger;
import org.ocpsoft.rewrite.annotation.RewriteConfiguration;
import org.ocpsoft.rewrite.config.Configuration;
import org.ocpsoft.rewrite.config.ConfigurationBuilder;
import org.ocpsoft.rewrite.config.Direction;
import org.ocpsoft.rewrite.config.Log;
import org.ocpsoft.rewrite.servlet.config.Forward;
import org.ocpsoft.rewrite.servlet.config.HttpConfigurationProvider;
import org.ocpsoft.rewrite.servlet.config.Path;

@RewriteConfiguration
public class RewriteConfigurationProvider extends HttpConfigurationProvider{

    @Override
    public Configuration getConfiguration(ServletContext servletContext) {
        ConfigurationBuilder configurationBuilder = ConfigurationBuilder.begin();

        // Each name here becomes a dedicated rule that also passes the instance on as a query
        // parameter. For /sqlsafe/prod/dashboard the forward target is
        // /~./sqlsafe/dashboard.zul?id=-1&instance=prod.
        String [] sqlSafePages = new String[]{"admin", "agents", "dashboard", "databases", "history", "instances", "policies"};

        for (String page : sqlSafePages) {
            configurationBuilder
                    .addRule()
                    .when(Direction.isInbound().and(Path.matches("/sqlsafe/{instance}/" + page)))
                    .perform(Log.message(Logger.Level.INFO, "Appying inbound rewrite filter from SQLSAFE").
                            and(Forward.to("/~./sqlsafe/" + page + ".zul?id=-1&instance={instance}")));
        }

        // Generic rule for any other page segment: /sqlsafe/prod/backup forwards to
        // /~./sqlsafe/backup.zul, and the instance value is not carried over. The page names above
        // would also fit this pattern, but their rules are added earlier.
        configurationBuilder.addRule()
                .when(Direction.isInbound().and(
                        Path.matches("/sqlsafe/{instance}/{filepath}"))).
                perform(Log.message(Logger.Level.INFO,
                        "Appying inbound rewrite filter from SQLSAFE to filepath").
                        and(Forward.to("/~./sqlsafe/{filepath}.zul"))).
                where("filepath");

        // Resource paths under images, css and js forward to the same relative path without a .zul
        // suffix, so /sqlsafe/prod/css/main.css goes to /~./sqlsafe/css/main.css.
        configurationBuilder.addRule()
                .when(Direction.isInbound().and(
                        Path.matches("/sqlsafe/{instance}/images/{filepath}"))).
                perform(Log.message(Logger.Level.INFO,
                        "Appying inbound rewrite filter from SQLSAFE to filepath").
                        and(Forward.to("/~./sqlsafe/images/{filepath}"))).
                where("filepath");

        configurationBuilder.addRule()
                .when(Direction.isInbound().and(
                        Path.matches("/sqlsafe/{instance}/css/{filepath}"))).
                perform(Log.message(Logger.Level.INFO,
                        "Appying inbound rewrite filter from SQLSAFE to filepath").
                        and(Forward.to("/~./sqlsafe/css/{filepath}"))).
                where("filepath");

        configurationBuilder.addRule()
                .when(Direction.isInbound().and(
                        Path.matches("/sqlsafe/{instance}/js/{filepath}"))).
                perform(Log.message(Logger.Level.INFO,
                        "Appying inbound rewrite filter from SQLSAFE to filepath").
                        and(Forward.to("/~./sqlsafe/js/{filepath}"))).
                where("filepath");

        return configurationBuilder;
    }

    /**
     * Weight reported to the rewrite framework, which uses it to order this provider among any
     * others.
     */
    public int priority() {
        return 0;
    }
}
