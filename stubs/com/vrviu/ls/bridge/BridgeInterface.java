/*
 * Stand-in for the binder interface of cloud-game provider 1's bridge service (a host program
 * outside this app, bound with action "com.vrviu.ls.bridge.BIND_CREATE"): the calls the SDK's
 * CloudServiceConnector makes, in the usual AIDL shape. A provider (or a test playing one)
 * extends Stub; asInterface gives the local object back for a Binder in the same process and a
 * Proxy that parcels the calls for any other binder.
 */
package com.vrviu.ls.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BridgeInterface extends IInterface
{
    /** The provider sends its data down through the listener. */
    void addListener(OnInvokeListener listener) throws RemoteException;

    /** One frame up to the provider. */
    void sendData(byte[] data) throws RemoteException;

    public abstract class Stub extends Binder implements BridgeInterface
    {
        private static final String DESCRIPTOR = "com.vrviu.ls.bridge.BridgeInterface";
        static final int TRANSACTION_addListener = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_sendData = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static BridgeInterface asInterface(IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof BridgeInterface) {
                return (BridgeInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override public IBinder asBinder()
        {
            return this;
        }

        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_addListener: {
                    data.enforceInterface(DESCRIPTOR);
                    addListener(OnInvokeListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendData: {
                    data.enforceInterface(DESCRIPTOR);
                    sendData(data.createByteArray());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements BridgeInterface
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

            @Override public void addListener(OnInvokeListener listener) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_addListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override public void sendData(byte[] data) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(data);
                    mRemote.transact(Stub.TRANSACTION_sendData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
