/*
 * Plain record of EVM unit counts for a district on a date, all kept as strings; section marks a
 * header entry and is false unless set.
 */
package ser.dhanu.sec.evmtracking.model;

public class EVM {
    public boolean section=false;

    public String Slno,State,District,BELBU,BELCU,ECILBU,ECILCU,Date;
    public EVM() {

    }

    public EVM(String Slno,String State,String District,String BELBU,String BELCU,String ECILBU,String ECILCU,String Date) {
        this.Slno=Slno;
        this.State=State;
        this.District=District;
        this.BELBU=BELBU;
        this.BELCU=BELCU;
        this.ECILBU=ECILBU;
        this.ECILCU=ECILCU;
        this.Date=Date;
    }
}
