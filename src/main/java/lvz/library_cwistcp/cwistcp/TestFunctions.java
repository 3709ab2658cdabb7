/*
 * Runs two card calls off the UI thread for manual testing. The constructor builds one
 * QuestMessage from the fixed field values, wraps it in a CwisCard and creates one instance of
 * each task. Each task runs a CwisCard call in doInBackground and shows the returned string in a
 * long Toast. An AsyncTask instance can be executed only once, so each stored task serves a single
 * run, and a second run needs a new task object.
 */
package lvz.library_cwistcp.cwistcp;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import lvz.library_cwistcp.cwisfuncs.CwisCard;
import lvz.library_cwistcp.packet.QuestMessage;

public class TestFunctions {

    String Accname = "张三";
    String Percode = "000001";
    String Accnum = "";
    String Passwd = "PASSWORD_PLACEHOLDER";
    String Phonenum = "";
    String Certcode = "";
    String Token = "";
    QuestMessage qMessage = new QuestMessage("", Accname, Percode, Accnum, Passwd, Phonenum, Certcode, Token);
    CwisCard cardtcp;

    public CardValidationTask cardValidationTask;
    public CardNormalQueryTask cardNormalQueryTask;

    Context _context;

    public TestFunctions(Context context) {
        cardtcp = new CwisCard(context, qMessage);
        cardValidationTask = new CardValidationTask();
        cardNormalQueryTask = new CardNormalQueryTask();
        _context = context;
    }

    //任务:执行一卡通通用查询,结果以Toast显示
    public class CardNormalQueryTask extends AsyncTask<Object, Void, String> {
        @Override
        protected String doInBackground(Object... params) {
            // The first argument must be a String holding the query passed to CardNormalQuery; a
            // missing argument or another type throws, and extra arguments are ignored.
            String sqlcmd = (String) params[0];
            String result = cardtcp.CardNormalQuery(sqlcmd);
            return result;
        }

        @Override
        //得到返回值后执行此函数体
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, which is where the Toast is shown.
            Toast.makeText(_context, result, Toast.LENGTH_LONG).show();
            super.onPostExecute(result);
        }
    }

    //任务:一卡通身份验证,结果以Toast显示
    public class CardValidationTask extends AsyncTask<Object, Void, String> {
        @Override
        protected String doInBackground(Object... params) {
            String result = cardtcp.CardValidation();
            return result;
        }

        @Override
        //得到返回值后执行此函数体
        protected void onPostExecute(String result) {
            Toast.makeText(_context, result, Toast.LENGTH_LONG).show();
            super.onPostExecute(result);
        }
    }
}
