/*
 * List-shaped server response that adds a typed list to the common result fields, together with a
 * factory that parses it with Gson.
 */
package com.talmeren.study.common.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 列表型的服务器返回：公共字段之外带一个 "list"，
 * 如 {"resultCode":"0","list":[{...},{...}]}
 */
public class CommonJson4List<T> extends BaseResponResult {

	private static final long serialVersionUID = 1L;

	private List<T> list;

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	/**
	 * 把 json 解析成元素类型为 clazz 的 CommonJson4List。
	 * json 为空（null 或 ""）时返回一个各字段都未设置的对象，而不是 null
	 */
	public static <T> CommonJson4List<T> fromJson(String json, Class<T> clazz) {
		// A new Gson is created on every call, so no parser state is shared between callers.
		Gson gson = new Gson();
		// CommonJson4List<clazz>，Gson 据此知道 list 中元素的类型
		Type objectType = TypeToken.getParameterized(CommonJson4List.class, clazz).getType();
		// Malformed JSON makes Gson throw JsonSyntaxException, which reaches the caller.
		CommonJson4List<T> result = gson.fromJson(json, objectType);
		// Gson returns null for null or empty input, which is replaced here by an empty object.
		if (result == null) {
			result = new CommonJson4List<T>();
		}
		return result;
	}
}
