/*
 * Defines a Binder IPC contract in which a client pushes byte arrays to a remote service and
 * registers a listener that the service can call back. Stub.asInterface returns the local object
 * when caller and service share a process, and otherwise wraps the IBinder in a Proxy. The Proxy
 * writes the interface token and arguments into a Parcel and sends them under a fixed transaction
 * code. Stub.onTransact checks the token, unpacks the arguments, calls the implementation and
 * writes the reply. Both ends must agree on DESCRIPTOR, the transaction codes and the order of
 * reads and writes.
 */
package com.privilin.cloud.dataserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDataChannel extends IInterface
{
    /**
     * A null listener travels as a null binder, and the receiving side's asInterface(null) hands
     * the implementation null.
     */
    void setDataListener(IDataChannelListener listener) throws RemoteException;

    int sendData(byte [] data) throws RemoteException;

    public abstract class Stub extends Binder implements IDataChannel
    {
        public Stub()
        {
            // Registers this object under DESCRIPTOR so queryLocalInterface can find it
            // in-process, letting asInterface skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDataChannel asInterface(IBinder obj)
        {
            if (obj == null) {
                return null;
            }

            // In the same process this returns the Stub itself, and calls run directly with no
            // Parcel copying.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDataChannel) {
                return (IDataChannel) iin;
            } else {
                return new Proxy(obj);
            }
        }

        @Override public IBinder asBinder()
        {
            return this;
        }

        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the descriptor query so a remote caller can confirm which interface
                    // this binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendData: {
                    // Checks the token that Proxy wrote with writeInterfaceToken; a mismatch
                    // throws SecurityException before any data is read.
                    data.enforceInterface(DESCRIPTOR);
                    int result = sendData(data.createByteArray());
                    // The no-exception marker must precede the int, because Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setDataListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // The incoming binder is converted back into a listener, as a local object or
                    // as an IDataChannelListener Proxy.
                    setDataListener(IDataChannelListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static final String DESCRIPTOR = "com.privilin.cloud.dataserver.IDataChannel";
        /**
         * FIRST_CALL_TRANSACTION is 1, so sendData is code 1 and setDataListener is code 2.
         * Renumbering breaks peers built with the old codes.
         */
        static final int TRANSACTION_sendData = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setDataListener = (IBinder.FIRST_CALL_TRANSACTION + 1);

        private static class Proxy implements IDataChannel
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override public int sendData(byte[] data) throws RemoteException
            {
                // Parcels come from a pool and are recycled in the finally block even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(data);
                    mRemote.transact(Stub.TRANSACTION_sendData, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote before the result is read, so
                    // _result is only returned after a clean reply.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override public void setDataListener(IDataChannelListener listener) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the listener's binder so the remote side can call back into this
                    // process; null is sent as a null binder.
                    _data.writeStrongBinder(((listener != null) ? (listener.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_setDataListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
