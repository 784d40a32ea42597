/*
 * Stand-in for Firebase's snapshot of one node of the database tree (see FirebaseDatabase). Objects
 * are mapped to and from the tree by Jackson.
 */
package com.google.firebase.database;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String path) {
        List<String> segments = FirebaseDatabase.segments(path);
        return new DataSnapshot(segments.get(segments.size() - 1), FirebaseDatabase.get(value, segments));
    }

    public boolean hasChild(String path) {
        return child(path).value != null;
    }

    /** the children in key order **/
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        for (Map.Entry<String, Object> child : children(value).entrySet()) {
            list.add(new DataSnapshot(child.getKey(), child.getValue()));
        }
        return list;
    }

    public <T> T getValue(Class<T> valueType) {
        return MAPPER.convertValue(toPlain(value), valueType);
    }

    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        ParameterizedType indicator = (ParameterizedType) typeIndicator.getClass().getGenericSuperclass();
        return MAPPER.convertValue(toPlain(value), MAPPER.constructType(indicator.getActualTypeArguments()[0]));
    }

    static TreeMap<String, Object> children(Object node) {
        TreeMap<String, Object> children = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
                children.put(child.getKey().toString(), child.getValue());
            }
        }
        return children;
    }

    /** a value as the tree keeps it: maps without nulls, lists as maps keyed "0", "1", …, whole numbers as Long **/
    static Object toTree(Object value) {
        Object plain = MAPPER.convertValue(value, Object.class);
        if (plain instanceof List) {
            List<?> list = (List<?>) plain;
            Map<String, Object> map = new TreeMap<>();
            for (int i = 0; i < list.size(); i++) {
                map.put(String.valueOf(i), list.get(i));
            }
            plain = map;
        }
        if (plain instanceof Map) {
            TreeMap<String, Object> tree = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
            for (Map.Entry<String, Object> child : children(plain).entrySet()) {
                Object childTree = toTree(child.getValue());
                if (childTree != null) {
                    tree.put(child.getKey(), childTree);
                }
            }
            return tree.isEmpty() ? null : tree;
        }
        return plain instanceof Integer ? Long.valueOf((Integer) plain) : plain;
    }

    /** a node whose keys are all indexes reads as a list, as Firebase reads it **/
    private static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> children = children(node);
        Integer last = FirebaseDatabase.asIndex(children.lastKey());
        // Any node whose keys are all indexes becomes a list here, with gaps filled by null;
        // Firebase turns such a node into a list only when more than half of the slots up to the
        // highest index are filled, and otherwise keeps it a map.
        if (FirebaseDatabase.asIndex(children.firstKey()) != null && last != null) {
            Object[] list = new Object[last + 1];
            for (Map.Entry<String, Object> child : children.entrySet()) {
                list[Integer.parseInt(child.getKey())] = toPlain(child.getValue());
            }
            return Arrays.asList(list);
        }
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<String, Object> child : children.entrySet()) {
            map.put(child.getKey(), toPlain(child.getValue()));
        }
        return map;
    }
}
