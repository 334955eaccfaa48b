/*
 * Creates one instance of each service class and maps every @Request url among its public methods
 * to that method and instance. getHandler looks up the handler for a url, and returns null for an
 * unknown url.
 */
package com.evdevel.refect;

import com.evdevel.anotation.Request;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实例化服务，并按 @Request 的 url 找到处理方法
 */
public class ServiceRefect {
	private List<Object> services = new ArrayList<Object>();
	private Map<String, MethodInstance> handlers = new HashMap<String, MethodInstance>();

	public ServiceRefect(List<Class<?>> cls) throws Exception {
		for (Class<?> cl : cls) {
			// Each class needs an accessible no-argument constructor, and one instance serves all
			// of its handlers.
			Object service = cl.getDeclaredConstructor().newInstance();
			services.add(service);
			for (Method method : cl.getMethods()) {
				Request request = method.getAnnotation(Request.class);
				if (request != null) {
					// A later method or class with the same url replaces the earlier entry, so
					// only the last handler for a url is kept.
					handlers.put(request.value(), new MethodInstance(method, service));
				}
			}
		}
	}

	public List<Object> getServices() {
		return services;
	}

	public MethodInstance getHandler(String url) {
		return handlers.get(url);
	}
}
