/*
 * Binder contract for a URL search: search returns URLs, and three getters report status, code and
 * result text.
 */
package com.solraren.isearchurlservice;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface ISearchUrlService extends IInterface
{
	public int getStatus() throws RemoteException;
	List<String> search(String url,int repeat) throws RemoteException;
	public int getCode() throws RemoteException;
	public String getResult() throws RemoteException;
}
