/*
 * Writes each outbound object that is an instance of genericClass as a 4-byte length followed by
 * its protostuff bytes, the layout RpcDecoder reads. A message of any other class produces no
 * bytes.
 */
package com.dm.adrich.rpc.coder;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;
import io.protostuff.LinkedBuffer;
import io.protostuff.ProtostuffIOUtil;
import io.protostuff.Schema;
import io.protostuff.runtime.RuntimeSchema;

/**
 * 编码器：4字节长度 + protostuff序列化的对象
 */
public class RpcEncoder extends MessageToByteEncoder<Object> {

	private Class<?> genericClass;

	public RpcEncoder(Class<?> genericClass) {
		this.genericClass = genericClass;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) throws Exception {
		if (genericClass.isInstance(msg)) {
			Schema<Object> schema = (Schema<Object>) RuntimeSchema.getSchema(genericClass);
			// A fresh LinkedBuffer is allocated per message, so no buffer is shared between calls.
			byte[] data = ProtostuffIOUtil.toByteArray(msg, schema, LinkedBuffer.allocate(LinkedBuffer.DEFAULT_BUFFER_SIZE));
			out.writeInt(data.length);
			out.writeBytes(data);
		}
	}
}
