/*
 * Converts objects to and from text in two ways: JSON through fastjson, and Java serialization
 * wrapped in Base64. deSerializeFromBase64 reads back what serializeToBase64 wrote, provided the
 * classes in the stream are on the class path. I/O failures come out as UncheckedIOException, so
 * callers handle no checked exceptions.
 */
package kd.bos.dataentity.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.List;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

	public static String toJsonString(Object obj) {
		return JSON.toJSONString(obj);
	}

	public static <T> T fromJsonString(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> fromJsonStringToList(String json, Class<? extends T> clazz) {
		// The cast is unchecked: the list holds instances of clazz, typed as T.
		return (List<T>) JSON.parseArray(json, clazz);
	}

	/** The object written by Java serialization, as Base64 text. */
	public static String serializeToBase64(Object obj) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The object stream is closed before the bytes are taken below, so its buffered data has
		// reached out.
		try (ObjectOutputStream os = new ObjectOutputStream(out)) {
			os.writeObject(obj);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	public static Object deSerializeFromBase64(String text) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
			return in.readObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ClassNotFoundException e) {
			// A class in the stream that is not on the class path is reported as an unchecked
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
