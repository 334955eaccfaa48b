/*
 * Keeps one connection to a server and exchanges JSON text messages of the form {do, param, id}
 * over it. connect must succeed before post or send do anything; otherwise they only call
 * showConnect. post gives each request a unique id, records it in the shared static postMap and
 * spins until messageReceived stores the reply under that id or timerout ms pass. Incoming
 * messages without an id are treated as server pushes: the subclass maps the "do" url to
 * MethodInstances, and getParams builds each handler's arguments from its parameter annotations.
 * Session listener callbacks are forwarded to the matching methods, and their exceptions are
 * printed and swallowed.
 */
package com.evdevel.mina.client;

import atg.taglib.json.util.JSONException;
import atg.taglib.json.util.JSONObject;

import com.evdevel.Exception.TimeroutException;
import com.evdevel.anotation.Param;
import com.evdevel.anotation.SrcParam;
import com.evdevel.json.JsonCovert;
import com.evdevel.mina.Server;
import com.evdevel.mina.client.inerfaces.ConnectionChangeListener;
import com.evdevel.refect.MethodInstance;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.evdevel.net.IoSession;

/**
 * 处理服务器发送的消息，实现send和post的发送
 *
 */
public abstract class BaseClient implements ConnectionChangeListener,
        IoSession.Listener {

    /**
     * Shared by every BaseClient; it starts at 0 and is incremented before use, so post ids begin
     * at 1.
     */
    private static Long postid = 0l;
    /**
     * Maps pending post ids to reply params and is shared across all instances. A key holding null
     * means a request is still waiting, and messageReceived fills only keys already present.
     */
    private static Map<Long, Object> postMap = Collections.synchronizedMap(new HashMap<Long, Object>());

    private Server server;
    private IoSession session;
    private boolean connect = false;
    /**
     * Timeout for post in milliseconds; the default is 30000.
     */
    private long timerout = 30 * 1000;
    /**
     * Set by close() so that the resulting sessionClosed skips showClose once; remote closures
     * leave it false.
     */
    private boolean close = false;

    /**
     * 打印信息开关
     */
    private boolean showlog = true;

    public BaseClient(InputStream is, String usedburl) {
        server = Server.getServer(is, usedburl);
    }

    /**
     * obj is not used. A session is opened only when not yet connected; if server.connect returns
     * null, connect stays false and false is returned.
     */
    public boolean connect(Object obj) {
        if (!connect) {
            session = server.connect();
            if (session != null) {
                session.setListener(this);
                connect = true;
            }
        }
        return connect;
    }

    public void setTimerout(long timerout) {
        this.timerout = timerout;
    }

    /**
     * 阻塞方式,发送后等待服务器返回数据
     *
     * @param url
     * @param obj
     */
    public Object post(String url, Object obj) throws TimeroutException {
        Object o = null;
        if (connect) {
            boolean hassend = false;
            long starttime = System.currentTimeMillis();
            long id = 0l;

            // The class lock is needed because postid is static and shared between instances and
            // threads.
            synchronized (BaseClient.class) {
                postid = postid + 1;
                id = postid;
            }

            /* 设置超时 */
            while (!hassend || postMap.get(id) == null
                    && System.currentTimeMillis() - starttime <= timerout) {
                // Since && binds tighter than ||, the loop always runs once to send. It then spins
                // without sleeping until the reply arrives or timerout passes; with 30000 and no
                // reply, it exits after about 30 s and a TimeroutException follows.
                if (!hassend) {
                    hassend = true;
                    JSONObject tosend = new JSONObject();
                    try {
                        tosend.put("do", url);
                        tosend.put("param", obj);
                        tosend.put("id", id);
                        // The key is registered before writing so that a fast reply is not dropped
                        // by messageReceived's containsKey check.
                        postMap.put(id, null);
                        session.write(tosend.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure to build or write the message returns null instead of throwing
                        // TimeroutException.
                        return null;
                    }
                }
            }

            if (postMap.get(id) != null) {
                o = postMap.remove(id);
            } else {
                throw new TimeroutException();
            }
        } else {
            showConnect();
        }

        return o;
    }

    /**
     * 单向发送，不等待服务器返回
     */
    public boolean send(String url, Object obj) {

        // No id is sent, so any answer the server gives reaches the registered handlers rather
        // than postMap.
        boolean flag = false;
        if (!connect) {
            showConnect();
        } else {
            JSONObject tosend = new JSONObject();
            try {
                tosend.put("do", url);
                tosend.put("param", obj);
                session.write(tosend.toString());
                flag = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    public void exceptionCaught(IoSession session, Throwable cause)
            throws Exception {
        cause.printStackTrace();

    }

    /**
     * Heartbeat message. Its id of -1 never matches a postMap key, because post ids start at 1, so
     * a reply to it is ignored.
     */
    public void tick() {
        JSONObject tosend = new JSONObject();
        try {
            tosend.put("do", "idle");
            tosend.put("param", "");
            tosend.put("id", -1);

            session.write(tosend.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Any message carrying "id" is taken as a post reply and stored only if that id is pending;
     * unknown ids are dropped. All other messages go to the handlers for their url. Every error is
     * printed and swallowed.
     */
    protected void messageReceived(IoSession session, Object message)
            throws Exception {
        try {
            JSONObject recv = new JSONObject(message.toString());
            String url = recv.getString("do");
            Object param = recv.get("param");
            if (recv.has("id")) {
                Long id = recv.getLong("id");
                if (postMap.containsKey(id)) {
                    postMap.put(id, param);
                }
            } else {
                List<MethodInstance> methodInstances = findMethodInstance(url);
                if (methodInstances != null) {
                    // Handlers run from the last list entry back to the first.
                    for (int i = methodInstances.size() - 1; i > -1; i--) {
                        MethodInstance methodInstance = methodInstances.get(i);
                        methodInstance.invoke(getParams(param, methodInstance.getMethod()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null when no handler exists for url.
     */
    public abstract List<MethodInstance> findMethodInstance(String url);


    private Object[] getParams(Object param, Method m) {
        Annotation[][] mAnnotations = m.getParameterAnnotations();

        Object[] args = new Object[m.getParameterTypes().length];

        Class<?>[] cl = m.getParameterTypes();
        try {
            for (int j = 0; j < cl.length; ++j) {
                Annotation[] annotations = mAnnotations[j];
                if (annotations.length > 0) {
                    if (annotations[0] instanceof Param) {
                        Param anotation_param = (Param) annotations[0];
                        String name = anotation_param.value();
                        Type type = cl[j];

                        args[j] = JsonCovert.covert(type, param, name);
                    } else if (annotations[0] instanceof SrcParam) {
                        args[j] = param;
                    }
                }
            }
            return args;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void messageSent(IoSession session, Object message) throws Exception {
        if (showlog) {
            System.out.println("client send:" + message.toString());
        }
    }

    public void sessionClosed(IoSession session) throws Exception {
        connect = false;
        if (!close)
            showClose();
        // Resets the flag so that the next unrequested closure shows showClose again.
        close = false;
    }
    public void sessionCreated(IoSession session) throws Exception {
    }
    public void sessionOpened(IoSession session) throws Exception {
    }

    public abstract void onConnectFail();

    /**
     * Requires an earlier successful connect, since session is dereferenced. close is set first so
     * the sessionClosed this may trigger does not call showClose.
     */
    public void close() {
        close = true;
        session.close();
        connect = false;
        session = null;
    }
    public abstract void showConnect();
    public abstract void showClose();

    /**
     * Queue of raw strings written in FIFO order. send appends and notifies, and run waits on the
     * same monitor while the queue is empty. Writes happen while holding the msgs lock.
     */
    class SendThread extends Thread{
        private List<String> msgs = new ArrayList<String>();
        public void send(String msg){
            synchronized (msgs) {
                msgs.add(msg);
                msgs.notify();
            }
        }

        @Override
        public void run() {
            // connect is checked only between iterations, so a thread blocked in wait stays there
            // until notified.
            while(connect){
                synchronized (msgs) {
                    if(msgs.isEmpty()){
                        try {
                            msgs.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }else{
                        String msg = msgs.remove(0);
                        try {
                            session.write(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
    @Override
    public void onNetConnected() {
        // Does not reconnect; it only calls showConnect while disconnected.
        if (!connect) {
            showConnect();
        }
    }

    @Override
    public void onNetClosed() {
        if (connect) {
            // close() sets the close flag, so sessionClosed will not show a second notice;
            // showClose is called here directly instead.
            close();
            connect = false;
            showClose();
        }
    }

    public void setIdletime(long idletime) {
    }
    public void setShowlog(boolean showlog) {
        this.showlog = showlog;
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
            this.sessionClosed(session);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSessionCreated(IoSession session) {

        try {
            this.sessionCreated(session);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
