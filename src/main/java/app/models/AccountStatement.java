/*
 * Builds AccountStatement records from JSON objects through three static parsers that differ only
 * in which keys fill customerName, note, title and description. Every parser reads type,
 * amount_type, balance_amount, credit_or_debit and date from the top level. It reads statement_eng
 * and statement_ar from the nested account_statement object, using the ApiHelper getters. Each
 * parser catches JSONException, prints it and still returns the record.
 */
package app.models;

import app.util.ApiHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountStatement {

    /**
     * All fields are public mutable strings; any field a parser does not assign stays null.
     */
    public String amountType;
    public String customerName;
    public String creditOrDebit;
    public String statementEnglish;
    public String statementArabic;
    public String type;
    public String date;
    public String balanceAmount;
    public String note;
    public String title;
    public String description;

    /**
     * Summary form: customerName comes from the top-level customer_name key and note is forced to
     * an empty string, while title and description stay null.
     */
    public static AccountStatement parseSummary(JSONObject object) {
        AccountStatement accountInfo = new AccountStatement();
        try {

            accountInfo.type = ApiHelper.getStringOrEmpty(object,"type");
            accountInfo.amountType = ApiHelper.getStringOrEmpty(object,"amount_type");
            accountInfo.balanceAmount = ApiHelper.getStringOrEmpty(object,"balance_amount");
            accountInfo.creditOrDebit = ApiHelper.getStringOrEmpty(object,"credit_or_debit");
            accountInfo.date = ApiHelper.getStringOrEmpty(object,"date");
            // The nested account_statement object is looked up again for each field that needs it
            // rather than fetched once.
            accountInfo.statementEnglish = ApiHelper.getStringOrEmpty(ApiHelper.getJsonObjectOrEmpty(object,"account_statement"),"statement_eng");
            accountInfo.statementArabic = ApiHelper.getStringOrEmpty(ApiHelper.getJsonObjectOrEmpty(object,"account_statement"),"statement_ar");
            accountInfo.customerName = ApiHelper.getStringOrEmpty(object,"customer_name");
            // Set explicitly so summary records never carry a null note, unlike parseDetailed,
            // which leaves note null.
            accountInfo.note = "";
        } catch (JSONException e) {
            // Fields assigned before the failing lookup keep their values and later ones stay
            // null, so callers receive a partly filled record instead of an exception.
            e.printStackTrace();
        }
        return accountInfo;
    }

    /**
     * Detailed form: customerName comes from account_statement.added_by, and title and description
     * are added; note is never assigned and stays null.
     */
    public static AccountStatement parseDetailed(JSONObject object) {
        AccountStatement accountInfo = new AccountStatement();
        try {
            accountInfo.type = ApiHelper.getStringOrEmpty(object,"type");
            accountInfo.amountType = ApiHelper.getStringOrEmpty(object,"amount_type");
            accountInfo.balanceAmount = ApiHelper.getStringOrEmpty(object,"balance_amount");
            accountInfo.creditOrDebit = ApiHelper.getStringOrEmpty(object,"credit_or_debit");
            accountInfo.date = ApiHelper.getStringOrEmpty(object,"date");
            accountInfo.statementEnglish = ApiHelper.getStringOrEmpty(ApiHelper.getJsonObjectOrEmpty(object,"account_statement"),"statement_eng");
            accountInfo.statementArabic = ApiHelper.getStringOrEmpty(ApiHelper.getJsonObjectOrEmpty(object,"account_statement"),"statement_ar");
            // Unlike parseSummary, the name is read from the nested added_by key, not the
            // top-level customer_name.
            accountInfo.customerName = ApiHelper.getStringOrEmpty(ApiHelper.getJsonObjectOrEmpty(object,"account_statement"),"added_by");
            accountInfo.title = ApiHelper.getStringOrEmpty(ApiHelper.getJsonObjectOrEmpty(object,"account_statement"),"title");
            accountInfo.description = ApiHelper.getStringOrEmpty(ApiHelper.getJsonObjectOrEmpty(object,"account_statement"),"description");
        } catch (JSONException e) {
            // As in parseSummary, a failure leaves a partial record that is still returned.
            e.printStackTrace();
        }
        return accountInfo;
    }


    /**
     * Note form: same as parseDetailed except that it fills note from account_statement.note and
     * leaves title and description null.
     */
    public static AccountStatement parseWithNote(JSONObject object) {
        AccountStatement accountInfo = new AccountStatement();
        try {
            accountInfo.type = ApiHelper.getStringOrEmpty(object,"type");
            accountInfo.amountType = ApiHelper.getStringOrEmpty(object,"amount_type");
            accountInfo.balanceAmount = ApiHelper.getStringOrEmpty(object,"balance_amount");
            accountInfo.creditOrDebit = ApiHelper.getStringOrEmpty(object,"credit_or_debit");
            accountInfo.date = ApiHelper.getStringOrEmpty(object,"date");
            accountInfo.statementEnglish = ApiHelper.getStringOrEmpty(ApiHelper.getJsonObjectOrEmpty(object,"account_statement"),"statement_eng");
            accountInfo.statementArabic = ApiHelper.getStringOrEmpty(ApiHelper.getJsonObjectOrEmpty(object,"account_statement"),"statement_ar");
            accountInfo.customerName = ApiHelper.getStringOrEmpty(ApiHelper.getJsonObjectOrEmpty(object,"account_statement"),"added_by");
            accountInfo.note = ApiHelper.getStringOrEmpty(ApiHelper.getJsonObjectOrEmpty(object,"account_statement"),"note");
        } catch (JSONException e) {
            // Any JSONException is printed and the partly filled record is returned.
            e.printStackTrace();
        }
        return accountInfo;
    }

}
