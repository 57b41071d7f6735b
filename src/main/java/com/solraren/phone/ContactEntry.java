/*
 * Pairs one SNS contact with the device used for its file operations; both start null.
 */
package com.solraren.phone;

import com.solraren.discovery.Device;
import com.solraren.sns.SnsDevice;

public class ContactEntry {

	/**
	 * SNS联系人
	 */
	public SnsDevice contact = null;
	/**
	 * 文件操作接口
	 */
	public Device fileInfo = null;

}
