// Stand-in for the app's chat server (XMPP), which is not ours and can't be had: Apache Vysper embedded,
// on 127.0.0.1, whose accounts are the OA stand-in's people; the app signs in with the account as the chat password.
package oaserver;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.authorization.AccountCreationException;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.UserAuthorization;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringInternalInboundStanzaRelay;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.modules.roster.persistence.MemoryRosterManager;
import org.apache.vysper.xmpp.protocol.NamespaceURIs;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.time.Instant;
import java.util.concurrent.Executors;

/**
 * The XMPP domain is the host the app is given (127.0.0.1). Messages to a user who is offline wait on the
 * server, stamped with the time they were sent, until the user comes online, and then arrive in that order.
 * The connection is plain on loopback: Vysper offers SASL only after
 * TLS, so each new session starts as if TLS were done.
 */
public final class Chat {

    public static final String DOMAIN = "127.0.0.1";

    private final Loopback endpoint;

    private Chat(Loopback endpoint) {
        this.endpoint = endpoint;
    }

    /** Starts the chat server for the OA server's people; port 0 takes a free port. */
    public static Chat start(OaServer oa, int port) {
        try {
            OpenStorageProviderRegistry registry = new OpenStorageProviderRegistry();
            registry.add(new People(oa.store));
            registry.add(new MemoryRosterManager());
            registry.add(new MemoryOfflineStorageProvider() {
                @Override
                protected void storeStanza(Stanza stanza) {
                    // a message that waits carries the time it was sent (XEP-0203), as XMPP servers stamp it
                    super.storeStanza(StanzaBuilder.createClone(stanza, true, null)
                            .startInnerElement("delay", NamespaceURIs.URN_XMPP_DELAY).addAttribute("from", DOMAIN)
                            .addAttribute("stamp", Instant.now().toString()).endInnerElement().build());
                }
            });
            XMPPServer xmpp = new XMPPServer(DOMAIN);
            xmpp.setStorageProviderRegistry(registry);
            KeyStore keys = KeyStore.getInstance("JKS");
            keys.load(null, null);
            ByteArrayOutputStream empty = new ByteArrayOutputStream();
            keys.store(empty, "chat".toCharArray());
            xmpp.setTLSCertificateInfo(new ByteArrayInputStream(empty.toByteArray()), "chat");
            Loopback endpoint = new Loopback(port);
            xmpp.addEndpoint(endpoint);
            xmpp.start();
            // one delivery thread instead of Vysper's pool: a reader gets messages, waiting ones too, in the order sent
            ServerRuntimeContext context = xmpp.getServerRuntimeContext();
            DeliveringInternalInboundStanzaRelay relay = new DeliveringInternalInboundStanzaRelay(
                    context.getServerEnitity(), context.getResourceRegistry(), registry) {
                {
                    executor = Executors.newSingleThreadExecutor();
                }
            };
            relay.setServerRuntimeContext(context);
            ((StanzaRelayBroker) context.getStanzaRelay()).setInternalRelay(relay);
            return new Chat(endpoint);
        } catch (Exception e) {
            throw new IllegalStateException("chat server: " + e, e);
        }
    }

    /** The address the app's chat setting takes: host:port. */
    public String address() {
        return DOMAIN + ":" + endpoint.port;
    }

    /** The accounts: the OA server's people, each with the account as its chat password (as LoginActivity signs in). */
    private static final class People implements UserAuthorization, AccountManagement {
        private final Store store;

        People(Store store) {
            this.store = store;
        }

        private JSONObject person(String account) {
            return Store.find(store.people, "account", account.contains("@") ? account.substring(0, account.indexOf('@')) : account);
        }

        public boolean verifyCredentials(Entity jid, String password, Object credentials) {
            return verifyCredentials(jid.getNode(), password, credentials);
        }

        public boolean verifyCredentials(String account, String password, Object credentials) {
            JSONObject p = person(account);
            return p != null && p.optString("account").equals(password);
        }

        public boolean verifyAccountExists(Entity jid) {
            return person(jid.getNode()) != null;
        }

        public void addUser(Entity jid, String password) throws AccountCreationException {
            throw new AccountCreationException("accounts are the OA server's");
        }

        public void changePassword(Entity jid, String password) throws AccountCreationException {
            throw new AccountCreationException("passwords are the OA server's");
        }
    }

    /** A TCP endpoint on the loopback address. */
    private static final class Loopback implements Endpoint {
        private ServerRuntimeContext context;
        private NioSocketAcceptor acceptor;
        private int port;

        Loopback(int port) {
            this.port = port;
        }

        public void setServerRuntimeContext(ServerRuntimeContext context) {
            this.context = context;
        }

        public void start() throws IOException {
            acceptor = new NioSocketAcceptor();
            DefaultIoFilterChainBuilder chain = new DefaultIoFilterChainBuilder();
            chain.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
            acceptor.setFilterChainBuilder(chain);
            XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
                @Override
                public void sessionCreated(IoSession session) throws Exception {
                    super.sessionCreated(session);
                    ((SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER))
                            .setState(SessionState.ENCRYPTED);
                }
            };
            handler.setServerRuntimeContext(context);
            acceptor.setHandler(handler);
            acceptor.setReuseAddress(true);
            acceptor.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            port = acceptor.getLocalAddress().getPort();
        }

        public void stop() {
            acceptor.unbind();
            acceptor.dispose();
        }
    }
}
