package com.galsatia.lwm2m.client;

import static org.junit.jupiter.api.Assertions.*;

import com.galsatia.lwm2m.client.handler.BaseLwm2mObjectInstanceHandler;
import com.galsatia.lwm2m.client.handler.BaseLwm2mResourceHandler;
import com.galsatia.lwm2m.client.object.IArgument;
import com.galsatia.lwm2m.client.object.IResourceValue;
import com.galsatia.lwm2m.client.object.Lwm2mContext;
import devicestub.module.Flash;
import java.nio.file.Files;
import java.nio.file.Path;
import java.io.Reader;
import java.util.Properties;
import org.eclipse.leshan.core.SecurityMode;
import org.eclipse.leshan.core.endpoint.Protocol;
import org.eclipse.leshan.core.request.ContentFormat;
import org.eclipse.leshan.core.request.ReadRequest;
import org.eclipse.leshan.core.request.WriteRequest;
import org.eclipse.leshan.core.response.ReadResponse;
import org.eclipse.leshan.core.node.LwM2mSingleResource;
import org.eclipse.leshan.server.LeshanServer;
import org.eclipse.leshan.server.LeshanServerBuilder;
import org.eclipse.leshan.server.bootstrap.BootstrapConfig;
import org.eclipse.leshan.server.bootstrap.InMemoryBootstrapConfigStore;
import org.eclipse.leshan.server.bootstrap.LeshanBootstrapServer;
import org.eclipse.leshan.server.bootstrap.LeshanBootstrapServerBuilder;
import org.eclipse.leshan.server.californium.bootstrap.endpoint.CaliforniumBootstrapServerEndpointsProvider;
import org.eclipse.leshan.server.californium.bootstrap.endpoint.coap.CoapBootstrapServerProtocolProvider;
import org.eclipse.leshan.server.californium.endpoint.CaliforniumServerEndpointsProvider;
import org.eclipse.leshan.server.californium.endpoint.coap.CoapServerProtocolProvider;
import org.eclipse.leshan.server.registration.Registration;
import org.junit.jupiter.api.Test;

/** LwM2M client of the library, with the shipped LWM2M.conf, bootstrapped and registered by Leshan's servers on loopback. */
class Lwm2mClientLoopbackTest {

    /** Device object instance: serves the manufacturer and the binding. */
    public static class Device extends BaseLwm2mObjectInstanceHandler {
        public void doInit() {
        }

        public void doRead(Lwm2mContext context, int resourceId, IResourceValue value) {
            // Resource 16 answers "U". Every other resource answers text built from the request
            // path and the id of the server asking.
            value.setValue(resourceId == 16 ? "U" : "Acme " + context.getPath() + " from " + context.getServerId());
        }

        public void doWrite(Lwm2mContext context, int resourceId, IResourceValue value) {
        }

        public void doExecute(Lwm2mContext context, int resourceId, IArgument args) {
        }
    }

    /** Device's UTC offset, kept by its own resource handler. */
    public static class UtcOffset extends BaseLwm2mResourceHandler {
        /**
         * Static, so every handler instance shares the written value and it lasts for the rest of
         * the JVM run.
         */
        static String offset = "Z";

        public void read(IResourceValue result) {
            result.setValue(offset + "@" + getResourceId());
        }

        public void write(IResourceValue value) {
            try {
                offset = value.getString();
            } catch (Exception e) {
                // A checked failure is wrapped because write declares no exceptions.
                throw new IllegalStateException(e);
            }
        }

        public void execute(IArgument argument) {
        }
    }

    @Test
    void registersAnswersReadAndWriteAndDeregisters() throws Exception {
        // Mounting must come first so the shipped LWM2M.conf exists at the path read below.
        Flash.mount();
        Properties conf = new Properties();
        try (Reader in = Files.newBufferedReader(Path.of("target/module-fs/a:/LWM2M.conf"))) {
            conf.load(in);
        }
        // The bootstrap config is stored under this endpoint name and the registration is looked
        // up by it, so both must match what the client sends.
        String endpoint = conf.getProperty(Constants.CLIENT_ENDPOINT_NAME);
        // Port 0 picks a free port. The actual URI is read back for the security entry that
        // bootstrap hands to the client.
        LeshanServer server = new LeshanServerBuilder().setEndpointsProviders(new CaliforniumServerEndpointsProvider.Builder(
                new CoapServerProtocolProvider()).addEndpoint("coap://127.0.0.1:0").build()).build();
        server.start();
        InMemoryBootstrapConfigStore configs = new InMemoryBootstrapConfigStore();
        // The bootstrap server listens on the URL the client's conf names, so the client reaches
        // it without other setup.
        LeshanBootstrapServer bootstrap = new LeshanBootstrapServerBuilder().setConfigStore(configs)
                .setEndpointsProviders(new CaliforniumBootstrapServerEndpointsProvider.Builder(
                        new CoapBootstrapServerProtocolProvider()).addEndpoint(conf.getProperty(Constants.BOOTSTRAP_SERVER_URL)).build())
                .build();
        bootstrap.start();
        BootstrapConfig config = new BootstrapConfig();
        BootstrapConfig.ServerSecurity security = new BootstrapConfig.ServerSecurity();
        security.uri = server.getEndpoint(Protocol.COAP).getURI().toString();
        security.securityMode = SecurityMode.NO_SEC;
        // The security entry's serverId must equal the server entry's shortId (123) so the client
        // pairs them. The read below reports "from 123".
        security.serverId = 123;
        config.security.put(1, security);
        BootstrapConfig.ServerConfig account = new BootstrapConfig.ServerConfig();
        account.shortId = 123;
        account.lifetime = 300;
        config.servers.put(0, account);
        configs.add(endpoint, config);

        Lwm2mClientBuilder builder = new Lwm2mClientBuilder();
        // Each line is semicolon-separated. Resource 14 names its own handler, so its reads and
        // writes go to UtcOffset, while 0 and 16 go to Device.
        builder.parseObject("3;Device;S;" + Device.class.getName() + "\n3/0;Manufacturer;R;S;string\n3/16;Supported Binding and Modes;R;S;string\n"
                + "3/14;UTC Offset;RW;S;string;" + UtcOffset.class.getName());
        ILwm2mClient client = builder.build();
        client.start();
        try {
            Registration registration = null;
            // Waits at most 200 × 100 ms = 20 s for bootstrap and registration to finish.
            for (int i = 0; i < 200 && registration == null; i++) {
                Thread.sleep(100);
                registration = server.getRegistrationService().getByEndpoint(endpoint);
            }
            assertNotNull(registration);

            ReadResponse read = server.send(registration, new ReadRequest(ContentFormat.TEXT, 3, 0, 0), 5000);
            assertEquals("Acme /3/0/0 from 123", ((LwM2mSingleResource) read.getContent()).getValue());
            assertTrue(server.send(registration, new WriteRequest(ContentFormat.TEXT, 3, 0, 14, "+02"), 5000).isSuccess());
            read = server.send(registration, new ReadRequest(ContentFormat.TEXT, 3, 0, 14), 5000);
            // The written "+02" is kept in the static field, and read appends the resource id,
            // giving "+02@14".
            assertEquals("+02@14", ((LwM2mSingleResource) read.getContent()).getValue());
        } finally {
            client.stop();
            // Stopping the client deregisters it, which the check below relies on.
            bootstrap.destroy();
        }
        assertNull(server.getRegistrationService().getByEndpoint(endpoint));
        server.destroy();
    }
}
