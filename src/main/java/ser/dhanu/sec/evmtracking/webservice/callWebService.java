/*
 * Wraps six operations of one SOAP 1.1 web service. Each public method builds a request named
 * after its operation, fills it with string properties, sends it over HTTP and returns the reply
 * as text. Methods share nothing beyond the three final fields, and each call creates its own
 * transport, so they can be called in any order. Each call blocks its thread until the exchange
 * ends, and a failure comes back as the exception's text instead of being thrown.
 */
package ser.dhanu.sec.evmtracking.webservice;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class callWebService {
    public final String SOAP_ACTION = "http://tempuri.org/";
    public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    /**
     * Endpoint read once per instance from the evm.soap.address system property, falling back to
     * the built-in address when that property is unset.
     */
    public final String SOAP_ADDRESS = System.getProperty("evm.soap.address", "https://service.example/webservice/Pan2026P1.asmx");


    /**
     * Asks the service for update information for the app name EVM and returns the reply text. It
     * returns the exception text on failure, or an empty string when the response is null.
     */
    public String CheckUpdate() {
        Object Result = null;
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, "checkUpdatesXML");

        request.addProperty("AppName", "EVM");

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Switches the envelope to the .NET style of encoding that ASMX services expect; every
        // method here uses the same setting.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
        try {
            // The action string must match the operation name given to the SoapObject above,
            // otherwise the service cannot route the call.
            androidHttpTransport.call(SOAP_ACTION + "checkUpdatesXML", envelope);
            // getResponse yields the result value from the reply body, and its toString below
            // becomes the returned text.
            Result = envelope.getResponse();

        } catch (Exception exception) {

            // Exceptions are swallowed and their text is returned. A caller may therefore see, for
            // example, a timeout message in place of a server reply, and can tell the two apart
            // only by content.
            Result = exception.toString();
        }
        // A null result can only come from getResponse, since the catch branch always stores a
        // string.
        if (Result != null) {
            return Result.toString();
        } else {
            return "";
        }
    }

    /**
     * Sends the ID and password to the EVM_Mob operation and returns whatever text it replies
     * with; judging success is left to the caller.
     */
    public String LoginAuthentication(String UserID, String Password) {
        Object Result = null;
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, "EVM_Mob");

        request.addProperty("ID", UserID);
        request.addProperty("Password", Password);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
        try {
            androidHttpTransport.call(SOAP_ACTION + "EVM_Mob", envelope);
            Result = envelope.getResponse();

        } catch (Exception exception) {
            Result = exception.toString();
        }
        if (Result != null) {
            return Result.toString();
        } else {
            return "";
        }
    }

    /**
     * Sends eleven driver and truck fields to InsertDriverDetail. The request order differs from
     * the parameter order: UserID, DeviceID and TakenDate come before FromAD and ToAD.
     */
    public String InsertDriverDetail(String StateCode, String DistNo, String TruckNo, String DriverName, String MobileNo, String LicenceNo, String FromAD, String ToAD, String UserID, String DeviceID, String TakenDate) {
        Object Result = null;
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, "InsertDriverDetail");
        request.addProperty("StateCode", StateCode);
        request.addProperty("DistNo", DistNo);
        request.addProperty("TruckNo", TruckNo);
        request.addProperty("DriverName", DriverName);
        request.addProperty("MobileNo", MobileNo);
        request.addProperty("LicenceNo", LicenceNo);
        request.addProperty("UserID", UserID);
        request.addProperty("DeviceID", DeviceID);
        request.addProperty("TakenDate", TakenDate);
        request.addProperty("FromAD", FromAD);
        request.addProperty("ToAD", ToAD);


        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
        try {
            androidHttpTransport.call(SOAP_ACTION + "InsertDriverDetail", envelope);
            Result = envelope.getResponse();

        } catch (Exception exception) {
            Result = exception.toString();
        }
        if (Result != null) {
            return Result.toString();
        } else {
            return "";
        }
    }

    /**
     * Sends a named location with its coordinates to InsertLocation, passing latitude and
     * longitude as the strings given.
     */
    public String InsertLocation(String StateCode, String DistNo, String LocationName, String Lat, String Lng, String UserID, String DeviceID, String TakenDate, String FromAD, String ToAD) {
        Object Result = null;
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, "InsertLocation");
        request.addProperty("StateCode", StateCode);
        request.addProperty("DistNo", DistNo);
        request.addProperty("LocationName", LocationName);
        request.addProperty("Lat", Lat);
        request.addProperty("Lng", Lng);
        request.addProperty("UserID", UserID);
        request.addProperty("DeviceID", DeviceID);
        request.addProperty("TakenDate", TakenDate);
        request.addProperty("FromAD", FromAD);
        request.addProperty("ToAD", ToAD);


        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
        try {
            androidHttpTransport.call(SOAP_ACTION + "InsertLocation", envelope);
            Result = envelope.getResponse();

        } catch (Exception exception) {
            Result = exception.toString();
        }
        if (Result != null) {
            return Result.toString();
        } else {
            return "";
        }
    }


    /**
     * Reports a position to the InsertEVMTeamMovement operation, whose element names differ from
     * the parameter names: Lng travels as Long, UserID as UserId and TakenDate as MDate.
     */
    public String InsertLiveMovement(String DistNo, String Lat, String Lng, String UserID, String DeviceID, String TakenDate, String FromAD, String ToAD) {
        Object Result = null;
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, "InsertEVMTeamMovement");
        request.addProperty("DistNo", DistNo);
        request.addProperty("Lat", Lat);
        request.addProperty("Long", Lng);
        request.addProperty("UserId", UserID);
        request.addProperty("MDate", TakenDate);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
        try {
            androidHttpTransport.call(SOAP_ACTION + "InsertEVMTeamMovement", envelope);
            Result = envelope.getResponse();

        } catch (Exception exception) {
            Result = exception.toString();
        }
        if (Result != null) {
            return Result.toString();
        } else {
            return "";
        }
    }


    /**
     * Sends an EVM receipt record to InsertEVMReceived; several element names differ from the
     * parameter names, as traced below.
     */
    public String InsertEVMReceived(String StateCode, String DistNo, String Company, String EVMModel, String BUReceived, String CUReceived, String ReceivedDate, String Lat, String Lng, String UserID, String DeviceID, String TakenDate, String ReceivedFrom, String ECILBUReceived, String ECILCUReceived, String Remark) {
        Object Result = null;
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, "InsertEVMReceived");
        request.addProperty("StateCode", StateCode);
        request.addProperty("DistNo", DistNo);
        request.addProperty("Company", Company);
        request.addProperty("EVMModel", EVMModel);
        // The BUReceived and CUReceived elements always carry "-1". The caller's BUReceived and
        // CUReceived values are sent below as Totalizer and SDMM.
        request.addProperty("BUReceived", "-1");
        request.addProperty("CUReceived", "-1");
        request.addProperty("ECILBUReceived", ECILBUReceived);
        request.addProperty("ECILCUReceived", ECILCUReceived);
        request.addProperty("Totalizer", BUReceived);
        request.addProperty("SDMM", CUReceived);
        request.addProperty("ReceivedDate", ReceivedDate);
        request.addProperty("Lat", Lat);
        request.addProperty("Lng", Lng);
        // The Remark argument goes out under the element name Remarks.
        request.addProperty("Remarks", Remark);
        request.addProperty("ReceivedFrom", ReceivedFrom);
        request.addProperty("UserID", UserID);
        request.addProperty("DeviceID", DeviceID);
        request.addProperty("TakenDate", TakenDate);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
        try {
            androidHttpTransport.call(SOAP_ACTION + "InsertEVMReceived", envelope);
            Result = envelope.getResponse();

        } catch (Exception exception) {
            Result = exception.toString();
        }
        if (Result != null) {
            return Result.toString();
        } else {
            return "";
        }
    }

}
