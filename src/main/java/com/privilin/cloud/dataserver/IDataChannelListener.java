/*
 * Defines the callback half of the data channel: the remote side delivers byte arrays to a
 * registered listener over Binder. The receiving process extends Stub and implements
 * onReceiveData. The sender obtains a Proxy through asInterface, which writes the token and bytes
 * into a Parcel under code FIRST_CALL_TRANSACTION. Stub.onTransact verifies the token and passes
 * the unpacked array to onReceiveData.
 */
package com.privilin.cloud.dataserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDataChannelListener extends IInterface
{
    void onReceiveData(byte [] data) throws RemoteException;

    public abstract class Stub extends Binder implements IDataChannelListener
    {
        public Stub()
        {
            // Registering the descriptor lets an in-process asInterface return this object
            // directly instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDataChannelListener asInterface(IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            // A local match avoids marshalling, while a binder from another process is wrapped in
            // a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDataChannelListener) {
                return (IDataChannelListener) iin;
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
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onReceiveData: {
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray mirrors writeByteArray, so a null array sent by the Proxy
                    // arrives as null.
                    this.onReceiveData(data.createByteArray());
                    // The Proxy calls readException, so the reply still needs this marker even
                    // though there is no return value.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final String DESCRIPTOR = "com.privilin.cloud.dataserver.IDataChannelListener";
        /**
         * The only call code, equal to 1; the sender's Proxy must use the same value.
         */
        static final int TRANSACTION_onReceiveData = (IBinder.FIRST_CALL_TRANSACTION + 0);

        private static class Proxy implements IDataChannelListener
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

            @Override public void onReceiveData(byte[] data) throws RemoteException
            {
                // Both Parcels are recycled in finally, whether or not the transaction fails.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(data);
                    mRemote.transact(Stub.TRANSACTION_onReceiveData, _data, _reply, 0);
                    // Rethrows an exception raised in the remote listener on the caller's side.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
