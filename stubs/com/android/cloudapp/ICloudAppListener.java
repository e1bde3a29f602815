/*
 * Stand-in for the binder callback interface of cloud-game provider 2's communication service (a
 * host program outside this app): the SDK passes one to
 * ICloudAppCommunication.setOnCloudAppRecvDataListener and the provider calls onCloudAppRecvData
 * with each frame it sends down. Usual AIDL shape: Stub for the SDK's side, Proxy for a provider
 * in another process, asInterface returning a same-process Stub directly.
 */
package com.android.cloudapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICloudAppListener extends IInterface
{
    void onCloudAppRecvData(byte[] data) throws RemoteException;

    public abstract class Stub extends Binder implements ICloudAppListener
    {
        private static final String DESCRIPTOR = "com.android.cloudapp.ICloudAppListener";
        static final int TRANSACTION_onCloudAppRecvData = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICloudAppListener asInterface(IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICloudAppListener) {
                return (ICloudAppListener) iin;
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
                case TRANSACTION_onCloudAppRecvData: {
                    data.enforceInterface(DESCRIPTOR);
                    onCloudAppRecvData(data.createByteArray());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICloudAppListener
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

            @Override public void onCloudAppRecvData(byte[] data) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(data);
                    mRemote.transact(Stub.TRANSACTION_onCloudAppRecvData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
