/*
 * Contract for saved filter views. A view is saved, deleted or read by user name and view name,
 * and the view data is passed as one string.
 */
package com.ixleria.sqlsafe.service;

import com.ixleria.sqlsafe.exception.ServiceException;
import com.ixleria.sqlsafe.ui.components.filter.View;

import java.util.List;

import mazz.i18n.LoggerFactory;

import mazz.i18n.Logger;

public interface FilterSelectorService {

    Logger logger = LoggerFactory.getLogger(FilterSelectorService.class);
    org.apache.log4j.Logger debug = org.apache.log4j.Logger.getLogger(FilterSelectorService.class);

    void saveView(String userName, String viewName, String viewData) throws ServiceException;

    void deleteView(String userName, String viewName) throws ServiceException;

    /**
     * Lists names by a location string, unlike the other calls, which take a user name.
     */
    List<String> getViewsNames(String location) throws ServiceException;

    View getView(String userName, String viewName) throws ServiceException;
}
