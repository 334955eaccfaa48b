/*
 * Runs an in-process JSON request server. init reads an XML config with a log flag, a list of
 * service classes and a database. It then builds the ServiceRefect controller and the connection
 * pool, injects the pool into @Init fields, and maps session lifecycle annotations to handler ids
 * 0–4. connect() pairs a client IoSession built over msgToServer with a server-side session built
 * over msgToClients. run() drains msgToServer one message at a time, dispatches each by its "do"
 * name to a service method, and builds the arguments from parameter annotations in getParams.
 */
package com.evdevel.mina;

import atg.taglib.json.util.JSONObject;

import com.evdevel.anotation.HReq;
import com.evdevel.anotation.Init;
import com.evdevel.anotation.Param;
import com.evdevel.anotation.SessionClose;
import com.evdevel.anotation.SessionCreate;
import com.evdevel.anotation.SessionExcption;
import com.evdevel.anotation.SessionIdle;
import com.evdevel.anotation.SessionOpen;
import com.evdevel.anotation.SrcParam;
import com.evdevel.dao.ConnectionPool;
import com.evdevel.json.JsonCovert;
import com.evdevel.mina.handler.HRequset;
import com.evdevel.refect.MethodInstance;
import com.evdevel.refect.ServiceRefect;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.evdevel.net.IoSession;

public class Server implements Runnable,IoSession.Listener {
	/**
	 * The shared instance, created lazily by getServer under LOCK_OBJECT.
	 */
	private static Server server;
	private static final Object LOCK_OBJECT = new Object();
	/**
	 * Defaults to true and is replaced by the config's log/showLog attribute when a log element
	 * exists.
	 */
	private boolean showlog = true;

	private ConnectionPool connectionPool;// 连接池
	/**
	 * Shared with every client session from connect() and also the monitor that run() waits on.
	 */
	private List<IoSession.IoSessionMessage> msgToServer = new ArrayList<IoSession.IoSessionMessage>();
	private List<IoSession.IoSessionMessage> msgToClients = new ArrayList<IoSession.IoSessionMessage>();
	private List<IoSession> sessions = new ArrayList<IoSession>();
	/**
	 * Volatile so that stop() on another thread ends the run() loop.
	 */
	private volatile boolean activity = false;

	private Thread currentThread;
	private Element root;
	private final Object lock = new Object();
	private ServiceRefect controller;
	
	/**
	 * Keys: 0 close, 1 open, 2 create, 3 idle, 4 exception; at most one handler per key across all
	 * services.
	 */
	private Map<Integer, MethodInstance> sessionHandlers = new HashMap<Integer, MethodInstance>();
	private boolean dispacth = false;
	private Thread dispacthThread;
	/**
	 * When not null, replaces the url attribute of the database element.
	 */
	private String usedburl;
	
	private Server(InputStream propertiesInputStream,String usedburl){
		this.usedburl = usedburl;
		init(propertiesInputStream);
	}

	/**
	 * Only the first call's stream and url are used; later calls return the existing instance and
	 * ignore their arguments.
	 */
	public static Server getServer(InputStream propertiesInputStream,String usedburl) {

		synchronized (LOCK_OBJECT) {
			if (server == null) {
				server = new Server(propertiesInputStream,usedburl);
			}

			return server;
		}

	}
	
	/**
	 * Builds an instance that is not stored as the shared one.
	 */
	public Server(InputStream propertiesInputStream) {
		this(propertiesInputStream,null);
	}

	/**
	 * 初始化
	 */
	private void init(InputStream xmlInputStream) {
		// The order matters: root must be parsed before initJDBC reads it, the controller must
		// exist before fields and handlers are scanned, and initJDBC must run before initFeild
		// because initFeild injects the pool it creates.
		try {
			System.out.println("start com.evdevel.mina.Server...");
			SAXReader reader = new SAXReader();
			// 禁止解析外部实体
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (Exception e) {
				// A rejected feature is only printed, and parsing goes on with the reader's
				// defaults.
				e.printStackTrace();
			}
			Document doc;
			try {
				doc = reader.read(xmlInputStream);
				root = doc.getRootElement();
			} catch (Exception e1) {
				e1.printStackTrace();
				System.out.println("start com.evdevel.mina.Server fail!");
				// On a parse failure init stops here, leaving the controller and the pool null.
				return;
			} finally {
				try {
					// The stream is closed whether parsing succeeds or fails.
					xmlInputStream.close();
				} catch (Exception e) {
				}
			}
			Element logElement = (Element) root.selectSingleNode("log");
			if (logElement != null)
				try {
					// parseBoolean returns false for anything but "true", including a missing
					// attribute, so a log element without showLog turns logging off.
					showlog = Boolean.parseBoolean(logElement
							.attributeValue("showLog"));
				} catch (Exception e) {
				}
			List<Class<?>> cls = new ArrayList<Class<?>>();
			Node servicesNode = root.selectSingleNode("services");
			List<Element> servicesElements;
			if (servicesNode == null) {
				servicesElements = null;
			} else {
				servicesElements = servicesNode.selectNodes("service");
			}
			if (servicesElements != null) {
				for (Element element : servicesElements) {
					String clsName = element.attributeValue("class");
					if (clsName != null) {
						try {
							// A class that cannot be loaded is skipped after its stack trace; the
							// other services are still registered.
							Class<?> cl = Class.forName(clsName);
							cls.add(cl);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
			controller = new ServiceRefect(cls);
			initJDBC();
			initFeild();
			initSessionHandler();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from the init steps ends up here with only the generic startup failure
			// line.
			fail(null);
		}
	}
	private void start() {
	
	}
	private void startDispatch() {
	
	}
	@Override
	public void run() {
		activity = true;
		currentThread = Thread.currentThread();
		while(activity){
			// Messages are removed and handled while holding the msgToServer monitor, in FIFO
			// order because remove(0) is used.
			synchronized (msgToServer) {
				if (msgToServer.isEmpty()) {
					try {
						System.out.println("server wait");
						// stop() interrupts this wait; the catch prints the trace and the loop
						// checks activity again, then exits.
						msgToServer.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else {
					IoSession.IoSessionMessage message = msgToServer.remove(0);
					try {
						// Handler failures are only printed, so one bad message does not end the
						// loop.
						messageReceived(message.session, message.msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	public void stop(){
		activity = false;
		if(currentThread != null){
			// The reference is cleared before interrupting, so a second stop() finds null and does
			// nothing more.
			Thread t = currentThread;
			currentThread = null;
			t.interrupt();
		}
		dispacth = false;
		if(dispacthThread != null){
			Thread t = dispacthThread;
			dispacthThread = null;
			t.interrupt();
		}
	}

	public IoSession connect(){
		synchronized (lock) {
			IoSession clientSession = new IoSession(msgToServer);
			IoSession session = new IoSession(msgToClients);
			clientSession.connected(session);
			session.setListener(this);
			session.onCreated();
			// Only the client side is kept; the server-side session reports its events to this
			// Server as its listener.
			sessions.add(clientSession);
			return clientSession;
		}
		
	}

	private void initFeild() {
		try {
			List<Object> services = controller.getServices();
			for (Object s : services) {
				// Walks up the superclass chain, so inherited @Init fields are injected as well.
				for (Class<?> c = s.getClass(); c != null; c = c.getSuperclass()) {
				Field[] fields = c.getDeclaredFields();
				for (Field f : fields) {
					Init init = f.getAnnotation(Init.class);

					if (init != null) {
						// Only @Init fields of type ConnectionPool are set; other @Init fields are
						// left untouched.
						if (f.getType().equals(ConnectionPool.class)) {
							boolean access = f.isAccessible();
							f.setAccessible(true);
							f.set(s, connectionPool);
							f.setAccessible(access);
						}
					}
				}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initSessionHandler() {
		sessionHandlers.clear();
		try {
			List<Object> services = controller.getServices();
			for (Object s : services) {
				Class<?> clazz = s.getClass();
				// Unlike initFeild, only methods declared on the class itself are scanned, not
				// inherited ones.
				Method[] methos = clazz.getDeclaredMethods();
				for (Method method : methos) {
					Annotation[] ans = method.getAnnotations();
					for (Annotation a : ans) {
						Integer id = -1;
						if (a instanceof SessionClose) {
							id = 0;
						} else if (a instanceof SessionOpen) {
							id = 1;
						} else if (a instanceof SessionCreate) {
							id = 2;
						} else if (a instanceof SessionIdle) {
							id = 3;
						} else if (a instanceof SessionExcption) {
							id = 4;
						}
						if (id != -1) {
							MethodInstance instance1 = sessionHandlers.get(id);
							if (instance1 != null) {
								// A second handler for the same key throws; the catch below ends
								// the scan, keeping the handlers found so far.
								throw new Exception("'" + a.getClass().getName()
										+ "' @" + clazz.getName()
										+ " has exisit @"
										+ instance1.getTarget().getClass());
							} else {
								MethodInstance instance = new MethodInstance(
										method, s);
								sessionHandlers.put(id, instance);
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化jdbc连接池
	 */
	private void initJDBC() {
		Element dbNode = (Element) root.selectSingleNode("database");
		String driver = dbNode.attributeValue("driver");
		String url;
		if(usedburl!=null){
			url = usedburl;
		}else{
			url = dbNode.attributeValue("url");
		}
		String name = dbNode.attributeValue("username");
		String psw = dbNode.attributeValue("psw");
		String isSqlite = dbNode.attributeValue("sqlite");
		String initialConnections = dbNode
				.attributeValue("initialConnections");
		String incrementalConnections = dbNode
				.attributeValue("incrementalConnections");
		String maxConnections = dbNode.attributeValue("maxConnections");
		boolean sl = false;
		if (isSqlite != null)
			sl = Boolean.parseBoolean(isSqlite);
		// 初始化
		connectionPool = new ConnectionPool(driver, url, name, psw);
		connectionPool.setSqlite(sl);
		try {
			// Each pool size is applied only when its attribute is present; a non-numeric value
			// throws, which skips createPool.
			if (initialConnections != null)
				connectionPool.setInitialConnections(Integer
						.parseInt(initialConnections));
			if (incrementalConnections != null)
				connectionPool.setIncrementalConnections(Integer
						.parseInt(incrementalConnections));
			if (maxConnections != null)
				connectionPool.setMaxConnections(Integer
						.parseInt(maxConnections));
			connectionPool.createPool();
		} catch (Exception e) {
			// The password is masked in the error output.
			System.err
					.println("can not init djbc,please check your connection info. [driver:"
							+ driver
							+ ",url:"
							+ url
							+ ",name:"
							+ name
							+ ",psw:" + "***" + "]");
			e.printStackTrace();
		}
	}

	/**
	 * 启动失败
	 * 
	 * @param msg
	 *            启动失败消息
	 */
	private void fail(String msg) {
		if (msg != null) {
			System.err.println(msg);
		}
		System.err.println("can not start com.evdevel.mina.Server!");
	}

	public void exceptionCaught(IoSession session, Throwable throwable)
			throws Exception {
		throwable.printStackTrace();
		MethodInstance instance = sessionHandlers.get(4);
		// The exception handler gets the session's "request" attribute and the throwable as its
		// arguments.
		if (instance != null)
			instance.invoke(session.getAttribute("request"), throwable);

	}

	public void messageReceived(IoSession session, Object msg) throws Exception {
		try {
			if (showlog) {
				System.out.println("server rec:" + msg.toString());
			}
			// Expects JSON such as {"do":"login","param":{...},"id":"5"}, where "do" selects the
			// handler, "param" feeds the arguments and "id" is optional.
			JSONObject data = new JSONObject(msg.toString());
			String name = data.getString("do");

			Object param = data.get("param");
			if (data.has("id")) {
				try {
					// id 为 -1 表示心跳包，原样回复 idle
					if (data.getLong("id") == -1) {
						data.put("do", "idle");
						data.put("param", "");
						data.put("id", -1);
						// The heartbeat reply is written back on the session it came from.
						session.write(data.toString());
					} else {
						HRequset requset = new HRequset(session);
						// The id is copied onto the request as a string.
						requset.setId(data.getString("id"));
						MethodInstance instance = controller.getHandler(name);
						System.out.println(instance + " www " + name);
						// An unknown "do" name is printed and otherwise ignored.
						if (instance != null)
							instance.invoke(getParams(requset, param,
									instance.getMethod()));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Without an id, the request carries none.
				HRequset requset = new HRequset(session);
				MethodInstance instance = controller.getHandler(name);
				System.out.println(instance + " " + name);
				if (instance != null)
					instance.invoke(getParams(requset, param,
							instance.getMethod()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Object[] getParams(HRequset requset, Object params, Method method) {
		Annotation[][] mAnnotations = method.getParameterAnnotations();
		Object[] args = new Object[method.getParameterTypes().length];
		Class[] cl = method.getParameterTypes();
		try {
			for (int j = 0; j < cl.length; j++) {
				Annotation[] a = mAnnotations[j];
				if (a.length > 0) {
					if (a[0] instanceof Param) {
						Param param = (Param) a[0];
						String name = param.value();
						Type type = cl[j];
						args[j] = JsonCovert.covert(type, params, name);
					} else if (a[0] instanceof HReq) {
						args[j] = requset;
					} else if (a[0] instanceof SrcParam) {
						args[j] = params;
					}
				}
			}
			return args;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A conversion failure returns null instead of an argument array.
		return null;
	}

	public void messageSent(IoSession session, Object msg) throws Exception {
		if (showlog) {
			System.out.println("server send:" + msg.toString());
		}
	}

	public void sessionClosed(IoSession session) throws Exception {
		if (showlog) {
			System.out.println("关闭一个连接" + session);

		}

		// Key 0 is the close handler; key 2 below is create and key 1 is open.
		MethodInstance instance = sessionHandlers.get(0);
		if (instance != null)
			instance.invoke(new HRequset(session));

	}

	public void sessionCreated(IoSession session) throws Exception {
		HRequset requset = new HRequset(session);
		MethodInstance instance = sessionHandlers.get(2);
		if (instance != null)
			instance.invoke(requset);
	}

	public void sessionOpened(IoSession session) throws Exception {
		if (showlog) {

			System.out.println("打开一个新的连接" + session);
		}
		MethodInstance instance = sessionHandlers.get(1);
		if (instance != null)
			instance.invoke(new HRequset(session));
	}

	public static void main(String[] args) {

		// Only constructs and initialises the server; no thread runs its loop.
		new Server(Thread.currentThread().getContextClassLoader()
				.getResourceAsStream("config.xml"));
	}

	@Override
	public void onReceivedMessage(IoSession session, Object msg) {
		try {
			messageReceived(session, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSessionClosed(IoSession session) {
		try {
			sessionClosed(session);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSessionCreated(IoSession session) {
		try {
			sessionCreated(session);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
