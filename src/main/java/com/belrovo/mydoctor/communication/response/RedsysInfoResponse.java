/*
 * Holds four strings, three Ds_ values and a url, and implements Parcelable so Android can flatten
 * the object into a Parcel and rebuild it. writeToParcel and the Parcel constructor must handle
 * the fields in the same order. CREATOR is the entry point Android uses to recreate instances.
 */
package com.belrovo.mydoctor.communication.response;

import android.os.Parcel;
import android.os.Parcelable;

public class RedsysInfoResponse implements Parcelable {
    /**
     * Required static factory. createFromParcel delegates to the protected constructor, and
     * newArray returns an array whose slots are all null.
     */
    public static final Creator<RedsysInfoResponse> CREATOR = new Creator<RedsysInfoResponse>() {
        public RedsysInfoResponse createFromParcel(Parcel parcel) {
            return new RedsysInfoResponse(parcel);
        }

        public RedsysInfoResponse[] newArray(int size) {
            return new RedsysInfoResponse[size];
        }
    };
    private String Ds_MerchantParameters;
    private String Ds_Signature;
    private String Ds_SignatureVersion;
    private String url;

    /**
     * Returning 0 tells Android the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the order writeToParcel writes: Ds_MerchantParameters, Ds_Signature,
     * Ds_SignatureVersion, url. Swapping two lines in only one of the two methods would put each
     * value into the wrong field.
     */
    protected RedsysInfoResponse(Parcel parcel) {
        this.Ds_MerchantParameters = parcel.readString();
        this.Ds_Signature = parcel.readString();
        this.Ds_SignatureVersion = parcel.readString();
        this.url = parcel.readString();
    }

    public String getDs_MerchantParameters() {
        return this.Ds_MerchantParameters;
    }

    public String getDs_Signature() {
        return this.Ds_Signature;
    }

    public String getDs_SignatureVersion() {
        return this.Ds_SignatureVersion;
    }

    public String getUrl() {
        return this.url;
    }

    public void setDs_MerchantParameters(String Ds_MerchantParameters) {
        this.Ds_MerchantParameters = Ds_MerchantParameters;
    }

    public void setDs_Signature(String Ds_Signature) {
        this.Ds_Signature = Ds_Signature;
    }

    public void setDs_SignatureVersion(String Ds_SignatureVersion) {
        this.Ds_SignatureVersion = Ds_SignatureVersion;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Parcel.writeString accepts null, so fields that were never set come back as null after the
     * round trip.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.Ds_MerchantParameters);
        parcel.writeString(this.Ds_Signature);
        parcel.writeString(this.Ds_SignatureVersion);
        parcel.writeString(this.url);
    }
}
