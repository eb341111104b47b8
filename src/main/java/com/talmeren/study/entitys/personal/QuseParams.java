/*
 * Puts a list of questions, with their local answering state, under the common response fields,
 * giving the shape that is stored locally. Only a setter exists here.
 */
package com.talmeren.study.entitys.personal;

import com.talmeren.study.common.json.BaseResponResult;

import java.util.List;

/**
 * 本地保存的试题数据：服务器返回的公共字段加上带做题状态的试题列表，
 * 转成 json 后可以再用 CommonJson4List 解析
 */
public class QuseParams extends BaseResponResult {

	private static final long serialVersionUID = 1L;

	private List<QuesMain> list;

	public void setList(List<QuesMain> list) {
		this.list = list;
	}
}
