/*
 * Stand-in for the binder interface of cloud-game provider 2's communication service (a host
 * program outside this app, bound with action "CloudAppService" in package com.android.cloudapp):
 * the calls the SDK's CloudServiceConnector makes, in the usual AIDL shape. A provider (or a test
 * playing one) extends Stub; asInterface gives the local object back for a Binder in the same
 * process and a Proxy that parcels the calls for any other binder.
 */
package com.android.cloudapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICloudAppCommunication extends IInterface
{
    /** The provider sends its data down through the listener. */
    void setOnCloudAppRecvDataListener(ICloudAppListener listener) throws RemoteException;

    /** One frame up to the provider. */
    void sendCloudAppData(byte[] data) throws RemoteException;

    public abstract class Stub extends Binder implements ICloudAppCommunication
    {
        private static final String DESCRIPTOR = "com.android.cloudapp.ICloudAppCommunication";
        static final int TRANSACTION_setOnCloudAppRecvDataListener = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_sendCloudAppData = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICloudAppCommunication asInterface(IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICloudAppCommunication) {
                return (ICloudAppCommunication) iin;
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
                case TRANSACTION_setOnCloudAppRecvDataListener: {
                    data.enforceInterface(DESCRIPTOR);
                    setOnCloudAppRecvDataListener(ICloudAppListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendCloudAppData: {
                    data.enforceInterface(DESCRIPTOR);
                    sendCloudAppData(data.createByteArray());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICloudAppCommunication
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

            @Override public void setOnCloudAppRecvDataListener(ICloudAppListener listener) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_setOnCloudAppRecvDataListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override public void sendCloudAppData(byte[] data) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(data);
                    mRemote.transact(Stub.TRANSACTION_sendCloudAppData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
