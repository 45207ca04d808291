package com.garbeno.gas.modle;

/**
 * 燃气探测器上报数据的公共父类；各子类只读取其 PL 部分
 */
public class Currency {
}
