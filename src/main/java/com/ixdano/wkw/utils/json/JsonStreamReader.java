/*
 * Parses JSON text once into a Jackson tree and answers typed questions about the root node or
 * about one of its direct children, chosen by object key or by array index. Each child lookup has
 * two forms. The strict form throws a RuntimeException when the child is absent; the lenient form
 * returns null, false or a caller-supplied default. Nested values are reached by wrapping a child
 * node in another reader that shares the same tree. Arrays and objects are walked lazily through
 * iterables that convert each element only when next() asks for it.
 */
package com.ixdano.wkw.utils.json;

import com.ixdano.wkw.utils.function.Function;
import com.ixdano.wkw.utils.util.JacksonJsonUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Read-only accessor over a parsed Jackson JSON tree.
 */

public final class JsonStreamReader {


    private final static String TAG = JsonStreamReader.class.getSimpleName();


    /**
     * Builds the tree with the mapper from JacksonJsonUtil. Checked Jackson exceptions are wrapped
     * in RuntimeException, so callers need no throws clause and read malformed text from the
     * exception's cause.
     */
    public static JsonStreamReader create(String json) {
        ObjectMapper mapper = JacksonJsonUtil.getMapperInstance(false);
        try {
            JsonNode node = mapper.readTree(json);
            return new JsonStreamReader(node);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The node this reader answers for; readers made for children hold references into the same
     * tree.
     */
    private final JsonNode root;

    /**
     * Private, so readers come only from create, the element readers and the iterators below.
     */
    private JsonStreamReader(JsonNode root) {
        this.root = root;
    }

    /**
     * The e_able flag picks strict or lenient lookup. When true, a missing key throws and names
     * the key; when false, it returns null, which the is_* and read_* helpers treat as absent.
     */
    private JsonNode get_node(String key, boolean e_able) {
        JsonNode node = root.get(key);
        if (node == null && e_able) throw new RuntimeException("Can't found property " + key);
        return node;
    }

    /**
     * Jackson's get(int) yields null for an index past the end or for a node that is not an array,
     * so those cases count as missing too.
     */
    private JsonNode get_node(int index, boolean e_able) {
        JsonNode node = root.get(index);
        if (node == null && e_able) throw new RuntimeException("Can't found index " + index);
        return node;
    }

    /**
     * Counts both a missing child and an explicit JSON null as null. Given {"a":null}, isNull("a")
     * is true, and given {}, isNull("a") is also true.
     */
    private boolean is_null(JsonNode node) {
        return (node == null) || node.isNull();
    }

    public boolean isNull() {
        return is_null(root);
    }

    public boolean isNull(String key) {
        return is_null(get_node(key, false));
    }

    public boolean isNull(int index) {
        return is_null(get_node(index, false));
    }

    /**
     * Each type check tests for Java null first, so a lenient lookup that misses gives false
     * instead of a NullPointerException.
     */
    private boolean is_array(JsonNode node) {
        return (node != null) && node.isArray();
    }

    public boolean isArray() {
        return is_array(root);
    }

    public boolean isArray(String key) {
        return is_array(get_node(key, false));
    }

    public boolean isArray(int index) {
        return is_array(get_node(index, false));
    }

    private boolean is_object(JsonNode node) {
        return (node != null) && node.isObject();
    }

    public boolean isObject() {
        return is_object(root);
    }

    public boolean isObject(String key) {
        return is_object(get_node(key, false));
    }

    public boolean isObject(int index) {
        return is_object(get_node(index, false));
    }

    private boolean is_boolean(JsonNode node) {
        return (node != null) && node.isBoolean();
    }

    public boolean isBoolean() {
        return is_boolean(root);
    }

    public boolean isBoolean(String key) {
        return is_boolean(get_node(key, false));
    }

    public boolean isBoolean(int index) {
        return is_boolean(get_node(index, false));
    }

    /**
     * Tests the node's own Jackson type and does not test whether the value could fit: a value
     * stored as an int node, such as 5, gives true here and false from isLong.
     */
    private boolean is_int(JsonNode node) {
        return (node != null) && node.isInt();
    }

    public boolean isInt() {
        return is_int(root);
    }

    public boolean isInt(String key) {
        return is_int(get_node(key, false));
    }

    public boolean isInt(int index) {
        return is_int(get_node(index, false));
    }

    private boolean is_long(JsonNode node) {
        return (node != null) && node.isLong();
    }

    public boolean isLong() {
        return is_long(root);
    }

    public boolean isLong(String key) {
        return is_long(get_node(key, false));
    }

    public boolean isLong(int index) {
        return is_long(get_node(index, false));
    }

    /**
     * Uses isFloatingPointNumber, which is broader than isDouble. A double node therefore answers
     * true to both isFloat and isDouble.
     */
    private boolean is_float(JsonNode node) {
        return (node != null) && node.isFloatingPointNumber();
    }

    public boolean isFloat() {
        return is_float(root);
    }

    public boolean isFloat(String key) {
        return is_float(get_node(key, false));
    }

    public boolean isFloat(int index) {
        return is_float(get_node(index, false));
    }

    private boolean is_double(JsonNode node) {
        return (node != null) && node.isDouble();
    }

    public boolean isDouble() {
        return is_double(root);
    }

    public boolean isDouble(String key) {
        return is_double(get_node(key, false));
    }

    public boolean isDouble(int index) {
        return is_double(get_node(index, false));
    }

    private boolean is_string(JsonNode node) {
        return (node != null) && node.isTextual();
    }

    public boolean isString() {
        return is_string(root);
    }

    public boolean isString(String key) {
        return is_string(get_node(key, false));
    }

    public boolean isString(int index) {
        return is_string(get_node(index, false));
    }

    /**
     * Unlike isNull, has() tells an explicit null apart from an absent key: {"a":null} gives true
     * and {} gives false.
     */
    public boolean isExist(String key) {
        return root.has(key);
    }

    public boolean isExist(int index) {
        return root.has(index);
    }

    /**
     * Returns def_val only when the node is missing. An explicit JSON null is a present node, so
     * its value comes from Jackson's getter and not from def_val.
     */
    private boolean read_boolean(JsonNode node, boolean def_val) {
        return node != null ? node.getBooleanValue() : def_val;
    }

    public boolean readBoolean() {
        return read_boolean(root, false);
    }

    /**
     * The strict lookup throws for a missing key before the false is reached; callers that want a
     * fallback use the two-argument form.
     */
    public boolean readBoolean(String key) {
        return read_boolean(get_node(key, true), false);
    }

    public boolean readBoolean(String key, boolean def_val) {
        return read_boolean(get_node(key, false), def_val);
    }

    public boolean readBoolean(int index) {
        return read_boolean(get_node(index, true), false);
    }

    public boolean readBoolean(int index, boolean def_val) {
        return read_boolean(get_node(index, false), def_val);
    }

    /**
     * Same shape as read_boolean: the default covers only an absent node, and Jackson's getter
     * converts a present one.
     */
    private int read_int(JsonNode node, int def_val) {
        return node != null ? node.getIntValue() : def_val;
    }

    public int readInt() {
        return read_int(root, 0);
    }

    /**
     * Throws when the key is absent. Use readInt(key, def_val) or check isExist first when the key
     * is optional.
     */
    public int readInt(String key) {
        return read_int(get_node(key, true), 0);
    }

    public int readInt(String key, int def_val) {
        return read_int(get_node(key, false), def_val);
    }

    public int readInt(int index) {
        return read_int(get_node(index, true), 0);
    }

    public int readInt(int index, int def_val) {
        return read_int(get_node(index, false), def_val);
    }

    private long read_long(JsonNode node, long def_val) {
        return node != null ? node.getLongValue() : def_val;
    }

    public long readLong() {
        return read_long(root, 0L);
    }

    public long readLong(String key) {
        return read_long(get_node(key, true), 0L);
    }

    /**
     * The int default is widened to long when passed to read_long, so the fallback is limited to
     * the int range.
     */
    public long readLong(String key, int def_val) {
        return read_long(get_node(key, false), def_val);
    }

    public long readLong(int index) {
        return read_long(get_node(index, true), 0L);
    }

    public long readLong(int index, int def_val) {
        return read_long(get_node(index, false), def_val);
    }

    /**
     * Reads the value as a double and then narrows it: a JSON value of 3.14159265358979 comes back
     * as 3.1415927f.
     */
    private float read_float(JsonNode node, float def_val) {
        return node != null ? (float) node.getDoubleValue() : def_val;
    }

    public float readFloat() {
        return read_float(root, 0f);
    }

    public float readFloat(String key) {
        return read_float(get_node(key, true), 0f);
    }

    public float readFloat(String key, float def_val) {
        return read_float(get_node(key, false), def_val);
    }

    public float readFloat(int index) {
        return read_float(get_node(index, true), 0f);
    }

    public float readFloat(int index, float def_val) {
        return read_float(get_node(index, false), def_val);
    }

    private double read_double(JsonNode node, double def_val) {
        return node != null ? node.getDoubleValue() : def_val;
    }

    public double readDouble() {
        return read_double(root, 0d);
    }

    public double readDouble(String key) {
        return read_double(get_node(key, true), 0d);
    }

    public double readDouble(String key, double def_val) {
        return read_double(get_node(key, false), def_val);
    }

    public double readDouble(int index) {
        return read_double(get_node(index, true), 0d);
    }

    public double readDouble(int index, double def_val) {
        return read_double(get_node(index, false), def_val);
    }

    /**
     * The one-argument forms pass null as the default, so readString with a lenient lookup on a
     * missing key returns null.
     */
    private String read_string(JsonNode node, String def_val) {
        return node != null ? node.getTextValue() : def_val;
    }

    public String readString() {
        return read_string(root, null);
    }

    public String readString(String key) {
        return read_string(get_node(key, true), null);
    }

    public String readString(String key, String def_val) {
        return read_string(get_node(key, false), def_val);
    }

    public String readString(int index) {
        return read_string(get_node(index, true), null);
    }

    public String readString(int index, String def_val) {
        return read_string(get_node(index, false), def_val);
    }

    /**
     * Wraps a present child in a new reader that shares the tree, and returns null for an absent
     * one. That null is what lets tryReadElement report a miss without throwing, while readElement
     * throws from the strict lookup.
     */
    private JsonStreamReader read_element(JsonNode node) {
        return node == null ? null : new JsonStreamReader(node);
    }

    public JsonStreamReader readElement(String key) {
        return read_element(get_node(key, true));
    }

    public JsonStreamReader tryReadElement(String key) {
        return read_element(get_node(key, false));
    }

    public JsonStreamReader readElement(int index) {
        return read_element(get_node(index, true));
    }

    public JsonStreamReader tryReadElement(int index) {
        return read_element(get_node(index, false));
    }

    /**
     * The conversion function is only stored here. Each child is wrapped in a reader when the
     * caller's iterator reaches it, not when the iterable is built.
     */
    private Iterable<JsonStreamReader> stream_element(JsonNode node) {
        return new ElementIterable<>(node, new Function<JsonNode, JsonStreamReader>() {
            @Override
            public JsonStreamReader apply(JsonNode node) {
                return new JsonStreamReader(node);
            }
        });
    }

    public Iterable<JsonStreamReader> streamElement() {
        return stream_element(root);
    }

    /**
     * The strict lookup makes sure the node is non-null before ElementIterable calls
     * node.iterator() on it.
     */
    public Iterable<JsonStreamReader> streamElement(String key) {
        return stream_element(get_node(key, true));
    }

    public Iterable<JsonStreamReader> streamElement(int index) {
        return stream_element(get_node(index, true));
    }

    /**
     * Conversion runs inside next(), so a non-boolean element shows up only during iteration and
     * not when the iterable is returned.
     */
    private Iterable<Boolean> stream_boolean(JsonNode node) {
        return new ElementIterable<>(node, new Function<JsonNode, Boolean>() {
            @Override
            public Boolean apply(JsonNode node) {
                return node.getBooleanValue();
            }
        });
    }

    public Iterable<Boolean> streamBoolean() {
        return stream_boolean(root);
    }

    public Iterable<Boolean> streamBoolean(String key) {
        return stream_boolean(get_node(key, true));
    }

    public Iterable<Boolean> streamBoolean(int index) {
        return stream_boolean(get_node(index, true));
    }

    /**
     * The same lazy pattern holds for every stream_* helper; only the Jackson getter applied to
     * each element differs.
     */
    private Iterable<Integer> stream_int(JsonNode node) {
        return new ElementIterable<>(node, new Function<JsonNode, Integer>() {
            @Override
            public Integer apply(JsonNode node) {
                return node.getIntValue();
            }
        });
    }

    public Iterable<Integer> streamInt() {
        return stream_int(root);
    }

    public Iterable<Integer> streamInt(String key) {
        return stream_int(get_node(key, true));
    }

    public Iterable<Integer> streamInt(int index) {
        return stream_int(get_node(index, true));
    }

    private Iterable<Long> stream_long(JsonNode node) {
        return new ElementIterable<>(node, new Function<JsonNode, Long>() {
            @Override
            public Long apply(JsonNode node) {
                return node.getLongValue();
            }
        });
    }

    public Iterable<Long> streamLong() {
        return stream_long(root);
    }

    public Iterable<Long> streamLong(String key) {
        return stream_long(get_node(key, true));
    }

    public Iterable<Long> streamLong(int index) {
        return stream_long(get_node(index, true));
    }

    private Iterable<Float> stream_float(JsonNode node) {
        return new ElementIterable<>(node, new Function<JsonNode, Float>() {
            @Override
            public Float apply(JsonNode node) {
                // Each element is read as a double and then narrowed to float, with the same
                // rounding as read_float.
                return (float) node.getDoubleValue();
            }
        });
    }

    public Iterable<Float> streamFloat() {
        return stream_float(root);
    }

    public Iterable<Float> streamFloat(String key) {
        return stream_float(get_node(key, true));
    }

    public Iterable<Float> streamFloat(int index) {
        return stream_float(get_node(index, true));
    }

    private Iterable<Double> stream_double(JsonNode node) {
        return new ElementIterable<>(node, new Function<JsonNode, Double>() {
            @Override
            public Double apply(JsonNode node) {
                return node.getDoubleValue();
            }
        });
    }

    public Iterable<Double> streamDouble() {
        return stream_double(root);
    }

    public Iterable<Double> streamDouble(String key) {
        return stream_double(get_node(key, true));
    }

    public Iterable<Double> streamDouble(int index) {
        return stream_double(get_node(index, true));
    }

    private Iterable<String> stream_string(JsonNode node) {
        return new ElementIterable<>(node, new Function<JsonNode, String>() {
            @Override
            public String apply(JsonNode node) {
                return node.getTextValue();
            }
        });
    }

    public Iterable<String> streamString() {
        return stream_string(root);
    }

    public Iterable<String> streamString(String key) {
        return stream_string(get_node(key, true));
    }

    public Iterable<String> streamString(int index) {
        return stream_string(get_node(index, true));
    }

    /**
     * An immutable key/value pair handed out while walking an object; setValue throws, so entries
     * cannot change the tree.
     */
    private static class ObjectEntry implements Map.Entry<String, JsonStreamReader> {
        final String key;
        final JsonStreamReader value;

        ObjectEntry(String key, JsonStreamReader value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public JsonStreamReader getValue() {
            return value;
        }

        @Override
        public JsonStreamReader setValue(JsonStreamReader object) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * The field-name iterator is fetched once in the constructor, so every iterator returned by
     * one instance shares its position. Walk each instance only once, and call streamObject again
     * for a fresh pass.
     */
    private static class ObjectIterable implements Iterable<Map.Entry<String, JsonStreamReader>> {
        final JsonNode root;
        final Iterator<String> keyIterator;

        ObjectIterable(JsonNode root) {
            this.root = root;
            keyIterator = root.getFieldNames();
        }

        @Override
        public Iterator<Map.Entry<String, JsonStreamReader>> iterator() {
            return new Iterator<Map.Entry<String, JsonStreamReader>>() {
                @Override
                public boolean hasNext() {
                    return keyIterator.hasNext();
                }

                @Override
                public Map.Entry<String, JsonStreamReader> next() {
                    String key = keyIterator.next();
                    // Looks each value up by its name as the walk goes, and wraps it in a reader
                    // that shares the tree.
                    return new ObjectEntry(key, new JsonStreamReader(root.get(key)));
                }

                @Override
                public void remove() {
                    // Removal is refused, so walking an object never changes the parsed tree.
                    throw new UnsupportedOperationException();
                }
            };
        }
    }

    private Iterable<Map.Entry<String, JsonStreamReader>> stream_object(JsonNode node) {
        return new ObjectIterable(node);
    }

    public Iterable<Map.Entry<String, JsonStreamReader>> streamObject() {
        return stream_object(root);
    }

    public Iterable<Map.Entry<String, JsonStreamReader>> streamObject(String key) {
        return stream_object(get_node(key, true));
    }

    public Iterable<Map.Entry<String, JsonStreamReader>> streamObject(int index) {
        return stream_object(get_node(index, true));
    }

    /**
     * Delegates to Jackson's toString on the wrapped node, so a child reader prints only its own
     * subtree.
     */
    @Override
    public String toString() {
        return root.toString();
    }

    /**
     * Also one-pass: the node's iterator is taken in the constructor and shared by every
     * iterator() call. mapFunction runs once for each element inside next().
     */
    private static class ElementIterable<R> implements Iterable<R> {
        final Iterator<JsonNode> iterator;
        final Function<JsonNode, R> mapFunction;

        ElementIterable(JsonNode node, Function<JsonNode, R> func) {
            iterator = node.iterator();
            this.mapFunction = func;
        }

        @Override
        public Iterator<R> iterator() {
            return new Iterator<R>() {
                @Override
                public boolean hasNext() {
                    return iterator.hasNext();
                }

                @Override
                public R next() {
                    // Jackson's element iterator decides the order and what counts as an element;
                    // for an array that is the items from index 0 upward.
                    return mapFunction.apply(iterator.next());
                }

                @Override
                public void remove() {
                    // Removal is refused for the same reason as in ObjectIterable: the parsed tree
                    // stays unchanged.
                    throw new UnsupportedOperationException();
                }
            };
        }
    }
}
