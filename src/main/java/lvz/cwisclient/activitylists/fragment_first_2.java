/*
 * Provides a news grid fragment whose second constructor presets the news class name.
 */
package lvz.cwisclient.activitylists;

public class fragment_first_2 extends fragment_first_temp {

	public fragment_first_2()
	{
	}

	public fragment_first_2(String NewsClassName)
	{
		super();
		SetNewsClassName(NewsClassName);
	}
}
