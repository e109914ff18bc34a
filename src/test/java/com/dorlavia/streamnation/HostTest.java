package com.dorlavia.streamnation;

import org.junit.After;
import org.junit.Before;

import stubs.server.ApiServer;

/** A test of the app against the replacement API server, with its services bound as the host does. */
public abstract class HostTest extends AppTest {
    protected ApiServer server;

    @Before
    public void startHost() throws Exception {
        server = ApiServer.start(8089);
        AppStart.bindServicesLikeTheHost();
    }

    @After
    public void stopHost() throws Exception {
        server.stop();
    }
}
