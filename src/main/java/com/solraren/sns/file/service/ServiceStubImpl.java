/*
 * Binder implementation that forwards calls into its SNSFileTransService. startTransfer packs the
 * arguments into a TransferRequest and posts it to the service handler as message 256, so the
 * transfer runs in the handler rather than on the binder thread; disposeAll works on the sessions
 * map directly.
 */
package com.solraren.sns.file.service;

import android.os.Message;

import java.util.Iterator;
import java.util.Map;

import com.solraren.sns.file.TransferFileUtil;

class ServiceStubImpl extends SNSFileTransServiceStub {
	final SNSFileTransService service;
	ServiceStubImpl(SNSFileTransService service){
		this.service = service;
	}
	@Override
	public void disposeAll() {
		try{
			// Each session is disposed in turn; an exception stops the loop, but finally still
			// empties the map.
			for (Iterator<Map.Entry<String, PeerSession>> it = service.connections.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, PeerSession> item = it.next();
				item.getValue().dispose(true);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			service.connections.clear();
		}
	}
	@Override
	public void closeTransfer(int downloadbean, String filePath) {
		// Calls listTransferTasks for the given mode, first with true and then with false.
		TransferFileUtil.listTransferTasks(service, downloadbean, true);
		
		TransferFileUtil.listTransferTasks(service, downloadbean, false);
	}


	@Override
    public void startTransfer(int mode, boolean download,String src, String dst, String packageName, String originalPath) {
        TransferRequest transferRequest = new TransferRequest(service);
        transferRequest.download = download;
        transferRequest.mode = mode;
        // The fields are named differently from the parameters: dst becomes peerId, src
        // remotePath, packageName localPath and originalPath sessionId.
        transferRequest.peerId = dst;
        transferRequest.remotePath = src;
        transferRequest.localPath = packageName;
        transferRequest.sessionId= originalPath;
        Message msg = new Message();
        msg.what = 256;
        msg.obj = transferRequest;
        service.handler.sendMessage(msg);
    }
	
}
