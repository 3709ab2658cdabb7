/*
 * Subclass of fragment_first_temp whose second constructor hands a news class name to
 * SetNewsClassName.
 */
package lvz.cwisclient.activitylists;

public class fragment_first_1 extends fragment_first_temp {
    public fragment_first_1() {
    }

    public fragment_first_1(String NewsClassName) {
        SetNewsClassName(NewsClassName);
    }
}
