package com.ixleria.sqlsafe.factory;

/**
 * Service factory producer
 */
public final class ServiceFactoryProducer {
	private static ServiceFactory serviceFactory;

    public static ServiceFactory getServiceFactory() {
    	if (serviceFactory == null)
    		serviceFactory = new RestServiceFactory();
    	return serviceFactory;
    }

    public static ServiceFactory getStubServiceFactory() {
        if (serviceFactory == null)
            serviceFactory = new StubServiceFactory();
        return serviceFactory;
    }

    public static ServiceFactory getRestServiceFactory() {
        if (serviceFactory == null)
            serviceFactory = new RestServiceFactory();
        return serviceFactory;
    }
}
