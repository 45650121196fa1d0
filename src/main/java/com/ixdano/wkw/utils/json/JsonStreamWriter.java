/*
 * Builds JSON text step by step by passing each call to a Jackson JsonGenerator that writes into
 * an in-memory StringWriter. The static factory wires the generator to that writer, and every
 * write method returns the same instance so calls can be chained. Callers must pair each begin
 * call with its end call and write name/value pairs only inside objects, in the order JSON needs.
 * A JsonGenerationException from misplaced output is rethrown unchecked, while other IO errors are
 * only logged and writing goes on. toJson closes the generator and returns the text; nested
 * writers are embedded through their own toJson output.
 */
package com.ixdano.wkw.utils.json;

import android.util.Log;

import com.ixdano.wkw.utils.util.JacksonJsonUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * A streaming json writer backed by a Jackson JsonGenerator that writes into a
 * string.
 */
public final class JsonStreamWriter {

	/**
	 * Android log tag used by loge, taken from the simple class name.
	 */
	private static final String TAG = JsonStreamWriter.class.getSimpleName();
	/**
	 * Writes and tracks the JSON structure; its output goes into stringWriter, which it shares
	 * with toJson.
	 */
	private final JsonGenerator jsonGenerator;
	/**
	 * In-memory buffer that the generator writes into; toJson reads its contents as the result.
	 */
	private final StringWriter stringWriter;

	/**
	 * 创建一个 StreamWriter
	 */
	public static JsonStreamWriter create() {
		// Generator settings come from the factory of the mapper that JacksonJsonUtil returns for
		// the argument false.
		ObjectMapper objectMapper = JacksonJsonUtil.getMapperInstance(false);
		final StringWriter stringWriter = new StringWriter();
		final JsonGenerator jsonGenerator;
		try {
			// createJsonGenerator declares IOException, so it is wrapped unchecked and create()
			// needs no throws clause.
			jsonGenerator = objectMapper.getJsonFactory().createJsonGenerator(
					stringWriter);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		// Only this factory reaches the private constructor, so each instance owns a generator
		// bound to its own buffer.
		return new JsonStreamWriter(stringWriter, jsonGenerator);
	}

	/**
	 * Stores the generator and the buffer it writes into; the pair must stay matched for toJson to
	 * return the generator's output.
	 */
	private JsonStreamWriter(StringWriter stringWriter,
			JsonGenerator jsonGenerator) {
		this.stringWriter = stringWriter;
		this.jsonGenerator = jsonGenerator;
	}

	/**
	 * Begins an object.
	 */
	public JsonStreamWriter beginObject() {
		try {
			jsonGenerator.writeStartObject();
		} catch (JsonGenerationException e) {
			// JsonGenerationException subclasses IOException, so it must be caught first to
			// compile; structural misuse then fails fast as a RuntimeException.
			throwe(e);
		} catch (IOException e) {
			// Plain IO failures are only logged and this is still returned, so a chained call
			// sequence keeps running and may produce partial output.
			loge(e);
		}
		return this;
	}

	/**
	 * Ends an object.
	 */
	public JsonStreamWriter endObject() {
		try {
			jsonGenerator.writeEndObject();
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Begins an nested object.
	 */
	public JsonStreamWriter beginObject(String name) {
		try {
			// Writes the field name followed by an opening brace, so it is only valid inside an
			// object; close it with endObject.
			jsonGenerator.writeObjectFieldStart(name);
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Begins an array.
	 */
	public JsonStreamWriter beginArray() {
		try {
			jsonGenerator.writeStartArray();
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Begins a nested array.
	 */
	public JsonStreamWriter beginArray(String name) {
		try {
			// Writes the field name followed by an opening bracket inside an object; close it with
			// endArray.
			jsonGenerator.writeArrayFieldStart(name);
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;

	}

	/**
	 * Ends an array.
	 */
	public JsonStreamWriter endArray() {
		try {
			jsonGenerator.writeEndArray();
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a null object as an array element.
	 */
	public JsonStreamWriter writeNull() {
		try {
			// Valid as an array element, at root level, or right after a field name; elsewhere
			// Jackson throws a JsonGenerationException.
			jsonGenerator.writeNull();
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a boolean value as an array element.
	 */
	public JsonStreamWriter write(boolean value) {
		try {
			jsonGenerator.writeBoolean(value);
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a int value as an array element.
	 */
	public JsonStreamWriter write(int value) {
		// The int overload of writeNumber writes the plain decimal digits, e.g. 42 becomes 42.
		try {
			jsonGenerator.writeNumber(value);
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a long value as an array element.
	 */
	public JsonStreamWriter write(long value) {
		try {
			jsonGenerator.writeNumber(value);
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a float value as an array element.
	 */
	public JsonStreamWriter write(float value) {
		try {
			jsonGenerator.writeNumber(value);
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a double value as an array element.
	 */
	public JsonStreamWriter write(double value) {
		try {
			jsonGenerator.writeNumber(value);
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a string value as an array element.
	 */
	public JsonStreamWriter write(String value) {
		try {
			jsonGenerator.writeString(value);
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a Boolean value as an array element.
	 */
	public JsonStreamWriter write(Boolean value) {

		try {
			// A null Boolean becomes a JSON null instead of failing with a NullPointerException
			// during unboxing.
			if (value == null) {
				jsonGenerator.writeNull();
			} else {
				jsonGenerator.writeBoolean(value);
			}
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a Byte value as an array element.
	 */
	public JsonStreamWriter write(Byte value) {
		try {
			if (value == null) {
				jsonGenerator.writeNull();
			} else {
				// The Byte unboxes and widens to int, so the writeNumber(int) overload is chosen;
				// e.g. 7 is written as 7.
				jsonGenerator.writeNumber(value);
			}
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a Short value as an array element.
	 */
	public JsonStreamWriter write(Short value) {
		try {
			if (value == null) {
				jsonGenerator.writeNull();
			} else {
				// As with Byte, the Short unboxes and widens to int before writing.
				jsonGenerator.writeNumber(value);
			}
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a Integer value as an array element.
	 */
	public JsonStreamWriter write(Integer value) {
		try {
			if (value == null) {
				jsonGenerator.writeNull();
			} else {
				jsonGenerator.writeNumber(value);
			}
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a Long value as an array element.
	 */
	public JsonStreamWriter write(Long value) {
		try {
			if (value == null) {
				jsonGenerator.writeNull();
			} else {
				jsonGenerator.writeNumber(value);
			}
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a Float value as an array element.
	 */
	public JsonStreamWriter write(Float value) {
		try {
			if (value == null) {
				jsonGenerator.writeNull();
			} else {
				// The Float unboxes to float, which picks the writeNumber(float) overload.
				jsonGenerator.writeNumber(value);
			}
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a Double value as an array element.
	 */
	public JsonStreamWriter write(Double value) {
		try {
			if (value == null) {
				jsonGenerator.writeNull();
			} else {
				jsonGenerator.writeNumber(value);
			}
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a JsonStreamWriter value directly as an array element.
	 */
	public JsonStreamWriter write(JsonStreamWriter value) {
		try {
			if (value == null) {
				jsonGenerator.writeNull();
			} else {
				// Calling toJson closes the nested writer's generator, so the nested writer should
				// be complete before it is passed here.
				final String json = value.toJson();
				// The raw text is inserted without being checked, but it counts as a value for
				// comma placement; e.g. writing [1] twice into an array gives [[1],[1]].
				jsonGenerator.writeRawValue(json);
			}
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a name/null pair.
	 */
	public JsonStreamWriter propertyNull(String name) {
		try {
			// Writes the field name and a null value in a single step; valid only inside an
			// object.
			jsonGenerator.writeNullField(name);
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a name/boolean pair.
	 */
	public JsonStreamWriter property(String name, boolean value) {
		try {
			// Like every property method, this emits the name and then the value, so it fails with
			// a JsonGenerationException when used inside an array.
			jsonGenerator.writeBooleanField(name, value);
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a name/int pair.
	 */
	public JsonStreamWriter property(String name, int value) {
		try {
			jsonGenerator.writeNumberField(name, value);
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a name/long pair.
	 */
	public JsonStreamWriter property(String name, long value) {
		try {
			jsonGenerator.writeNumberField(name, value);
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a name/float pair.
	 */
	public JsonStreamWriter property(String name, float value) {
		try {
			jsonGenerator.writeNumberField(name, value);
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a name/double pair.
	 */
	public JsonStreamWriter property(String name, double value) {
		try {
			jsonGenerator.writeNumberField(name, value);
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a name/String pair.
	 */
	public JsonStreamWriter property(String name, String value) {
		try {
			jsonGenerator.writeStringField(name, value);
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a name/Boolean pair.
	 */
	public JsonStreamWriter property(String name, Boolean value) {
		try {
			if (value == null) {
				// A null wrapper becomes "name":null rather than unboxing and throwing.
				jsonGenerator.writeNullField(name);
			} else {
				jsonGenerator.writeBooleanField(name, value);
			}

		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a name/Byte pair.
	 */
	public JsonStreamWriter property(String name, Byte value) {
		try {
			if (value == null) {
				jsonGenerator.writeNullField(name);
			} else {
				// The Byte unboxes and widens to int, picking writeNumberField(String, int); e.g.
				// ("n", 3) gives "n":3.
				jsonGenerator.writeNumberField(name, value);
			}

		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a name/Short pair.
	 */
	public JsonStreamWriter property(String name, Short value) {
		try {
			if (value == null) {
				jsonGenerator.writeNullField(name);
			} else {
				// As with Byte, the Short unboxes and widens to int before writing.
				jsonGenerator.writeNumberField(name, value);
			}

		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a name/Integer pair.
	 */
	public JsonStreamWriter property(String name, Integer value) {
		try {
			if (value == null) {
				jsonGenerator.writeNullField(name);
			} else {
				jsonGenerator.writeNumberField(name, value);
			}
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a name/Long pair.
	 */
	public JsonStreamWriter property(String name, Long value) {
		try {
			if (value == null) {
				jsonGenerator.writeNullField(name);
			} else {
				jsonGenerator.writeNumberField(name, value);
			}
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a name/Float pair.
	 */
	public JsonStreamWriter property(String name, Float value) {
		try {
			if (value == null) {
				jsonGenerator.writeNullField(name);
			} else {
				jsonGenerator.writeNumberField(name, value);
			}
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a name/Double pair.
	 */
	public JsonStreamWriter property(String name, Double value) {
		try {
			if (value == null) {
				jsonGenerator.writeNullField(name);
			} else {
				jsonGenerator.writeNumberField(name, value);
			}
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Writes a name/JsonStreamWriter pair.
	 */
	public JsonStreamWriter property(String name, JsonStreamWriter value) {
		try {
			if (value == null) {
				jsonGenerator.writeNullField(name);
			} else {
				// The name is written first so that the raw value is attached to it; e.g. name "a"
				// with nested {"b":1} gives "a":{"b":1}.
				jsonGenerator.writeFieldName(name);
				final String json = value.toJson();
				jsonGenerator.writeRawValue(json);
			}
		} catch (JsonGenerationException e) {
			throwe(e);
		} catch (IOException e) {
			loge(e);
		}
		return this;
	}

	/**
	 * Returns json string of what has been written.
	 */
	public String toJson() {
		try {
			// The generator buffers its output, so it must be closed to flush everything into
			// stringWriter before reading; after this, further writes on this instance should not
			// be relied on.
			jsonGenerator.close();
		} catch (IOException e) {
			loge(e);
		}
		// Returns all text that has been flushed into the buffer so far.
		return stringWriter.toString();
	}

	/**
	 * Wraps the exception unchecked so that write methods can stay free of throws clauses.
	 */
	private void throwe(Throwable e) {
		throw new RuntimeException(e);
	}

	private void loge(Throwable e) {
		// Logs the message together with the stack trace and does not rethrow, so the caller gets
		// no signal of the failure.
		Log.e(TAG, e.getMessage(), e);
	}
}
