/*
 * Stand-in for the Facebook SDK (outside code that can't be had): an object of the graph over its
 * JSON. getProperty gives the raw org.json value; an interface's getter getFooBar gives the
 * property foo_bar, a GraphObjectList when it returns one and the raw value otherwise.
 */
package com.facebook.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

public interface GraphObject {

	Object getProperty(String propertyName);

	<T extends GraphObject> T cast(Class<T> graphObjectClass);

	final class Factory {

		private Factory() {
		}

		public static GraphObject create(JSONObject json) {
			return create(json, GraphObject.class);
		}

		static <T extends GraphObject> T create(final JSONObject json, Class<T> type) {
			return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) {
					String name = method.getName();
					if (name.equals("getProperty")) {
						return json.opt((String) args[0]);
					} else if (name.equals("cast")) {
						return create(json, (Class<? extends GraphObject>) args[0]);
					} else if (name.equals("equals")) {
						return proxy == args[0];
					} else if (name.equals("hashCode")) {
						return System.identityHashCode(proxy);
					} else if (name.equals("toString")) {
						return json.toString();
					}
					Object value = json.opt(name.substring(3).replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase());
					if (value instanceof JSONArray && method.getReturnType() == GraphObjectList.class) {
						ObjectList list = new ObjectList();
						for (int i = 0; i < ((JSONArray) value).length(); i++) {
							list.add(create(((JSONArray) value).optJSONObject(i)));
						}
						return list;
					}
					return value != null && method.getReturnType() == String.class ? value.toString() : value;
				}
			}));
		}

		private static final class ObjectList extends ArrayList<GraphObject> implements GraphObjectList<GraphObject> {
		}
	}
}
