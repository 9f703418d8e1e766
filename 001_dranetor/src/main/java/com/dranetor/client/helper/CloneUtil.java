package com.dranetor.client.helper;

import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.lib.IClone;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies and compares model objects by their content: the members of a model object are its
 * instance fields named m_..., and the content of a model collection is also its elements in order.
 * A deep copy copies the IClone members and elements; a shallow one shares them. Other values
 * (strings, numbers...) compare by equals.
 */
public class CloneUtil {
	public static Object clone(Object source, boolean deep) {
		Object copy;
		try {
			copy = source.getClass().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("cannot clone " + source.getClass().getName(), e);
		}
		copyTo(source, copy, deep);
		return copy;
	}

	public static void copyTo(Object source, Object target, boolean deep) {
		if (source instanceof List && target instanceof List) {
			List from = (List) source;
			List to = (List) target;
			List items = new ArrayList(from.size());
			for (int i = 0; i < from.size(); i++) {
				items.add(deep ? copyValue(from.get(i)) : from.get(i));
			}
			to.clear();
			to.addAll(items);
		}
		try {
			for (Field f : members(source.getClass())) {
				if (f.getDeclaringClass().isInstance(target)) {
					Object v = f.get(source);
					f.set(target, deep ? copyValue(v) : v);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean hasContent(Object one, Object other) {
		if (one == other) {
			return true;
		}
		if (one == null || other == null || one.getClass() != other.getClass()) {
			return false;
		}
		if (!(one instanceof IClone) && !(one instanceof List)) {
			return one.equals(other);
		}
		if (one instanceof List) {
			List a = (List) one;
			List b = (List) other;
			if (a.size() != b.size()) {
				return false;
			}
			for (int i = 0; i < a.size(); i++) {
				if (!sameValue(a.get(i), b.get(i))) {
					return false;
				}
			}
		}
		try {
			for (Field f : members(one.getClass())) {
				if (!sameValue(f.get(one), f.get(other))) {
					return false;
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	/** Tells whether two report objects hold the same content; two nulls are equal. */
	public static boolean equalContent(IReportObject one, IReportObject other) {
		return hasContent(one, other);
	}

	private static Object copyValue(Object v) {
		if (v instanceof IClone) {
			return ((IClone) v).clone(true);
		}
		if (v instanceof byte[]) {
			return ((byte[]) v).clone();
		}
		return v;
	}

	private static boolean sameValue(Object a, Object b) {
		if (a instanceof IClone) {
			return ((IClone) a).hasContent(b);
		}
		if (a instanceof byte[] && b instanceof byte[]) {
			return java.util.Arrays.equals((byte[]) a, (byte[]) b);
		}
		return a == null ? b == null : a.equals(b);
	}

	/** The members of a model class: its instance fields named m_..., those of its superclasses first. */
	static List<Field> members(Class c) {
		List<Field> fields = new ArrayList<Field>();
		if (c.getSuperclass() != null) {
			fields.addAll(members(c.getSuperclass()));
		}
		for (Field f : c.getDeclaredFields()) {
			if (f.getName().startsWith("m_") && !Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}
}
