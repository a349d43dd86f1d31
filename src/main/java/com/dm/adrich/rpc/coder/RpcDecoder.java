/*
 * Turns inbound bytes into objects of one fixed class. Each frame is a 4-byte big-endian length
 * followed by that many protostuff bytes, which are read back with a runtime schema for
 * genericClass. The RpcEncoder writes the same layout.
 */
package com.dm.adrich.rpc.coder;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.protostuff.ProtostuffIOUtil;
import io.protostuff.Schema;
import io.protostuff.runtime.RuntimeSchema;

import java.util.List;

/**
 * 解码器：读取4字节长度，再按长度读取protostuff序列化的对象
 */
public class RpcDecoder extends ByteToMessageDecoder {

	private Class<?> genericClass;

	public RpcDecoder(Class<?> genericClass) {
		this.genericClass = genericClass;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
		if (in.readableBytes() < 4) {
			return;
		}
		in.markReaderIndex();
		int dataLength = in.readInt();
		if (in.readableBytes() < dataLength) {
			// This rewinds past the length so the next call reads it again. For example, a length
			// of 100 with 60 body bytes present emits nothing and waits for more bytes.
			in.resetReaderIndex();
			return;
		}
		byte[] data = new byte[dataLength];
		in.readBytes(data);
		Schema<Object> schema = (Schema<Object>) RuntimeSchema.getSchema(genericClass);
		Object obj = schema.newMessage();
		ProtostuffIOUtil.mergeFrom(data, obj, schema);
		out.add(obj);
	}
}
