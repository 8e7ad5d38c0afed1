/*
 * Holds the request keys whose results HttpRequest caches in MemoryCache.
 */
package com.brivenor.brother.common;

import java.util.ArrayList;

/**
 * @ClassName: SharedList
 * @Description: 全局静态变量
 */
public class SharedList {
	public static ArrayList items = new ArrayList();
	
}
