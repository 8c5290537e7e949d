/*
 * Plain record of one driver and truck; AdapterListReport reads section to choose between a header
 * row showing State and a driver card built from the other fields.
 */
package ser.dhanu.sec.evmtracking.model;

public class Driver {
    public boolean section=false;

    public String Slno,State,District,TruckNo,DriverName,MobileNo,LicenceNo;
    public Driver() {

    }

    public Driver(String Slno,String State,String District,String TruckNo,String DriverName,String MobileNo,String LicenceNo) {
        this.Slno=Slno;
        this.State=State;
        this.District=District;
        this.TruckNo=TruckNo;
        this.DriverName=DriverName;
        this.MobileNo=MobileNo;
        this.LicenceNo=LicenceNo;
    }
}
