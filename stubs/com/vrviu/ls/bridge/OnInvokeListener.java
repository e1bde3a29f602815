/*
 * Stand-in for the binder callback interface of cloud-game provider 1's bridge service (a host
 * program outside this app): the SDK passes one to BridgeInterface.addListener and the provider
 * calls onReceiveData with each frame it sends down. Usual AIDL shape: Stub for the SDK's side,
 * Proxy for a provider in another process, asInterface returning a same-process Stub directly.
 */
package com.vrviu.ls.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnInvokeListener extends IInterface
{
    void onReceiveData(byte[] data) throws RemoteException;

    public abstract class Stub extends Binder implements OnInvokeListener
    {
        private static final String DESCRIPTOR = "com.vrviu.ls.bridge.OnInvokeListener";
        static final int TRANSACTION_onReceiveData = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static OnInvokeListener asInterface(IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof OnInvokeListener) {
                return (OnInvokeListener) iin;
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
                case TRANSACTION_onReceiveData: {
                    data.enforceInterface(DESCRIPTOR);
                    onReceiveData(data.createByteArray());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements OnInvokeListener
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

            @Override public void onReceiveData(byte[] data) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(data);
                    mRemote.transact(Stub.TRANSACTION_onReceiveData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
