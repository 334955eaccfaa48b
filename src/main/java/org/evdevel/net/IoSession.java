/*
 * Simulates a network session in memory so a client and a server can talk without sockets. Two
 * instances are joined with connected(), and after that write() hands each message straight to the
 * peer's onReceivedMessage(), which passes it to the peer's Listener on the caller's thread.
 * Per-session attributes are kept in a HashMap. close() marks the session closed, calls
 * onSessionClosed once and then drops the listener, so later callbacks on this session go nowhere.
 */
package org.evdevel.net;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模拟的IoSession 在客户端和服务器通信，没有网络
 */
public class IoSession {
	public static interface Listener{
		void onSessionCreated(IoSession session);
		void onReceivedMessage(IoSession session, Object msg);
		void onSessionClosed(IoSession session);
	}
	
	private Listener listener;

	private Map<Object, Object> datas = new HashMap<Object, Object>();

	/**
	 * 若调用了close() 则到此变为true
	 */
	private boolean closed = false;
	private List<IoSessionMessage> msgsToSend;
	
	public static class IoSessionMessage{
		public Object msg;
		public IoSession session;
	}
	public IoSession(List<IoSessionMessage> send) {
		this.msgsToSend = send;
	}
	
	public void onCreated(){
		if (listener != null)
			listener.onSessionCreated(this);
	}
	
	public IoSession to;
	/**
	 * 这里模拟一个连接，用于替代真实的网络连接
	 * @param to
	 */
	public void connected(IoSession to){
		// Linking works both ways: a.connected(b) sets a.to = b and b.to = a, so either side can
		// write to the other; passing null clears only this side.
		this.to = to;
		if (to != null)
			to.to = this;
	}
	
	/**
	 * 获取会话绑定的数据
	 * @param key
	 * @return
	 */
	public Object getAttribute(Object key){
		return datas.get(key);
	}
	
	public void setAttribute(Object key, Object data){
		datas.put(key, data);
	}
	
	/**
	 * 会话id，不需要了
	 */
	public long getId() {
		return 0;
	}
	
	/**
	 * 发送消息
	 * @param msg
	 */
	public synchronized void write(Object msg){
		// 直接交给连接的另一端会话处理
		to.onReceivedMessage(msg);
	}
	
	/**
	 * 调用此方法表示会话通信的终止
	 * 不要再用此IoSession进行操作
	 */
	public void close() {
		closed = true;
		//通知退出
		if (listener != null)
			listener.onSessionClosed(this);
		listener = null;
	}
	
	/**
	 * 移除所有绑定在此会话上的数据
	 */
	public void removeAllAttribute(){
		datas.clear();
	}
	
	public boolean isClosed() {
		return closed;
	}
	
	public Object removeAttribute(Object key){
		return datas.remove(key);
	}

	public void setListener(Listener listener){
		this.listener = listener;
	}

	/**
	 * 用于接收服务器发过来的消息
	 * @param msg
	 */
	public void onReceivedMessage(Object msg) {
		// With no listener, for example after close(), the message is dropped silently.
		if (listener != null)
			listener.onReceivedMessage(this, msg);
	}
	
}
