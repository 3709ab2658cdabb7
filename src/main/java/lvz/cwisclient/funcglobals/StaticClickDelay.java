/*
 * Provides blocking sleeps in 100 ms steps and an app-wide throttle that refuses a query, with a
 * toast, when the previous accepted one was too recent.
 */
package lvz.cwisclient.funcglobals;

import android.content.Context;
import android.widget.Toast;

public class StaticClickDelay {

	public static long PreQuerytime = 0;
	public static long delaytime=1000;
	public static long MAxDelaytime = 1000;

	/*按100毫秒为步长延时*********************************************************/
	public static void Delay(int millisecond) {  
		// Integer division drops the remainder: 250 gives 2 steps, so 200 ms, and anything under
		// 100 returns at once.
		int time = millisecond / 100;
		while (time-- > 0) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void DelayAndContinue(int seconds) { 
		int times = 5 * seconds; 
		
		while (times-->0)
		{
			// Each call sleeps two 100 ms steps, so five calls per second give seconds times 1000
			// ms in total.
			Delay(200);
		}
	}

	
	public static boolean isQueryDelay(Context mContext,long delaytime)
	{
		// The parameter hides the static field and is clamped to 1000..MAxDelaytime, which with
		// both at 1000 is always 1000; the first call passes because PreQuerytime starts at 0.
		if (delaytime<1000) delaytime=1000;
		if (delaytime>MAxDelaytime) delaytime= MAxDelaytime;
		if (System.currentTimeMillis()-PreQuerytime>delaytime)
		{
			PreQuerytime = System.currentTimeMillis();
			return false;
		}else{
			Toast.makeText(mContext, "请不要频繁查询,服务器将拒绝服务!请"+delaytime/1000+"秒后再试...", Toast.LENGTH_LONG).show();
			return true;
		}
	}


}
