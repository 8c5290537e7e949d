/*
 * Plain record for one daily update, all fields strings; section marks a header entry, and the
 * five-argument constructor leaves ECILBU and ECILCU null.
 */
package ser.dhanu.sec.evmtracking.model;

public class DailyUpdates {
    public boolean section=false;

    public String Slno,State,District,Work,Date,ECILBU,ECILCU;
    public DailyUpdates() {

    }

    public DailyUpdates(String Slno,String State,String District,String Work,String Date) {
        this.Slno=Slno;
        this.State=State;
        this.District=District;
        this.Work=Work;
        this.Date=Date;
    }
}
