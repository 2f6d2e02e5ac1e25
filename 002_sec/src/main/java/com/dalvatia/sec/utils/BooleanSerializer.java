/*
 * Jackson serializer that writes a Boolean as the JSON string "1" or "0".
 */
package com.dalvatia.sec.utils;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

/**
 * 布尔值输出为"1"/"0"，与是否代码（TY_SF）的编码一致
 */
public class BooleanSerializer extends JsonSerializer<Boolean> {

	@Override
	public void serialize(Boolean value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
		// null and false both become "0", so a reader cannot tell an unset flag from false.
		gen.writeString(Boolean.TRUE.equals(value) ? "1" : "0");
	}
}
