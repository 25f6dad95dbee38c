/*
 * Holds process-wide factory singletons in static fields and creates each one lazily on first
 * request.
 */
package com.ixleria.sqlsafe.factory;

/**
 * Service factory producer
 */
public final class ServiceFactoryProducer {
	private static ServiceFactory serviceFactory;
	private static ServiceFactory stubServiceFactory;

    public static ServiceFactory getServiceFactory() {
    	if (serviceFactory == null)
    		serviceFactory = new RestServiceFactory();
    	return serviceFactory;
    }

    public static ServiceFactory getStubServiceFactory() {
        if (stubServiceFactory == null)
            stubServiceFactory = new StubServiceFactory();
        return stubServiceFactory;
    }

    /**
     * Shares the serviceFactory field with getServiceFactory, so both methods return the same
     * RestServiceFactory instance whichever is called first.
     */
    public static ServiceFactory getRestServiceFactory() {
        if (serviceFactory == null)
            serviceFactory = new RestServiceFactory();
        return serviceFactory;
    }
}
