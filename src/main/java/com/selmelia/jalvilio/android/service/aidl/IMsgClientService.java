/*
 * Binder interface for sending messages through a service that may run in another process or in
 * the same one. Stub is subclassed on the service side and dispatches incoming transactions by
 * code in onTransact. Proxy is used on the client side and marshals each call into a Parcel in the
 * exact field order that onTransact reads back. Stub.asInterface decides which of the two a caller
 * gets. sendMessage2WaitResponse returns a SocketResult that crosses the binder behind a presence
 * flag.
 */
package com.selmelia.jalvilio.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMsgClientService extends IInterface {
	public abstract class Stub extends Binder implements IMsgClientService {
		private static final String DESCRIPTOR = "com.selmelia.jalvilio.android.service.aidl.IMsgClientService";

		/**
		 * Transaction codes are offsets from FIRST_CALL_TRANSACTION. Stub and Proxy must agree on
		 * each one, so reordering them changes the wire protocol.
		 */
		static final int TRANSACTION_sendSplitedMessages = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_sendMessage2WaitResponse = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			// Registering the descriptor lets queryLocalInterface return this object to callers in
			// the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IMsgClientService interface, generating a proxy if needed.
		 */
		public static IMsgClientService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A non-null local interface means the binder lives in this process, so calls go
			// straight to the object with no parceling; otherwise a Proxy wraps the remote binder.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IMsgClientService))) {
				return ((IMsgClientService) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				// Answers with the descriptor so the caller can check which interface it reached.
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_sendSplitedMessages: {
				// enforceInterface checks the token the Proxy wrote first and throws a
				// SecurityException on a mismatch; the arguments are then read in the order the
				// Proxy wrote them.
				data.enforceInterface(DESCRIPTOR);
				String toUserName = data.readString();
				String messageId = data.readString();
				int command = data.readInt();
				byte[] splitedMessage = data.createByteArray();
				boolean _result = this.sendSplitedMessages(toUserName, messageId, command, splitedMessage);
				reply.writeNoException();
				// Booleans travel as an int, 1 for true and 0 for false, after the no-exception
				// marker that Proxy consumes with readException.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_sendMessage: {
				data.enforceInterface(DESCRIPTOR);
				String toUserName = data.readString();
				String messageId = data.readString();
				int command = data.readInt();
				byte[] message = data.createByteArray();
				boolean _result = this.sendMessage(toUserName, messageId, command, message);
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;

			}
			case TRANSACTION_sendMessage2WaitResponse: {
				data.enforceInterface(DESCRIPTOR);
				String toUserName = data.readString();
				String messageId = data.readString();
				int command = data.readInt();
				byte[] message = data.createByteArray();
				long timeOutMillis = data.readLong();
				SocketResult _result = this.sendMessage2WaitResponse(toUserName, messageId, command, message, timeOutMillis);
				reply.writeNoException();
				// A leading 1 or 0 marks whether a SocketResult follows, which lets null cross the
				// binder; flag 1 is PARCELABLE_WRITE_RETURN_VALUE.
				if ((_result != null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}
				return true;

			}
			default:
				// Unknown codes fall back to Binder's default handling.
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements IMsgClientService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				// Every call on this proxy goes through the stored binder's transact.
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public boolean sendSplitedMessages(String toUserName, String messageId, int command, byte[] splitedMessage) throws RemoteException {
				// Parcels come from the shared pool and are recycled in finally, even when
				// transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean result = true;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(toUserName);
					_data.writeString(messageId);
					_data.writeInt(command);
					_data.writeByteArray(splitedMessage);
					mRemote.transact(Stub.TRANSACTION_sendSplitedMessages, _data, _reply, 0);
					// readException rethrows an exception the remote side wrote in place of the
					// no-exception marker, before the result int is read.
					_reply.readException();
					result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return result;
			}

			@Override
			public boolean sendMessage(String toUserName, String messageId, int command, byte[] message) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean result = false;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(toUserName);
					_data.writeString(messageId);
					_data.writeInt(command);
					_data.writeByteArray(message);
					mRemote.transact(Stub.TRANSACTION_sendMessage, _data, _reply, 0);
					_reply.readException();
					result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return result;
			}

			@Override
			public SocketResult sendMessage2WaitResponse(String toUserName, String messageId, int command, byte[] message, long timeOutMillis)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				SocketResult result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(toUserName);
					_data.writeString(messageId);
					_data.writeInt(command);
					_data.writeByteArray(message);
					_data.writeLong(timeOutMillis);
					mRemote.transact(Stub.TRANSACTION_sendMessage2WaitResponse, _data, _reply, 0);
					_reply.readException();
					// Mirrors the flag written in onTransact: 0 means the service returned null.
					if ((0 != _reply.readInt())) {
						result = SocketResult.CREATOR.createFromParcel(_reply);
					} else {
						result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return result;
			}
		}
	}

	/**
	 * Through a Proxy, each of these calls transacts with flags 0, which is synchronous, so the
	 * caller blocks until the service replies.
	 */
	public boolean sendSplitedMessages(String toUserName, String messageId, int command, byte[] splitedMessage) throws RemoteException;

	public boolean sendMessage(String toUserName, String messageId, int command, byte[] message) throws RemoteException;

	public SocketResult sendMessage2WaitResponse(String toUserName, String messageId, int command, byte[] message, long timeOutMillis)
			throws RemoteException;

}
