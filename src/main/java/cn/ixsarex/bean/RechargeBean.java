/*
 * Holds a recharge listing reply: code, message, success flag and two times as text, plus a Model
 * grouping packages into standard, activity and new-user lists of Setmeal.
 */
package cn.ixsarex.bean;

import java.util.ArrayList;
import java.util.List;

public class RechargeBean {
    private String code;
    private String maxTime;
    private String message;
    private Model model;
    private String nowTime;
    /**
     * Text rather than boolean, so callers compare the string instead of testing a flag.
     */
    private String success;

    public String getCode() {
        return code;
    }

    public String getMaxTime() {
        return maxTime;
    }

    public String getMessage() {
        return message;
    }

    public Model getModel() {
        return model;
    }

    public String getNowTime() {
        return nowTime;
    }

    public String getSuccess() {
        return success;
    }

    /**
     * An inner class, not static, so each Model is tied to an enclosing RechargeBean and is
     * created as bean.new Model().
     */
    public class Model {
        /**
         * All three lists start empty rather than null, though the setters can replace them with
         * null.
         */
        private List<Setmeal> standard = new ArrayList<>();
        private List<Setmeal> activity = new ArrayList<>();
        private List<Setmeal> newUser = new ArrayList<>();

        public Model() {

        }

        public List<Setmeal> getActivity() {
            return activity;
        }

        public List<Setmeal> getNewUser() {
            return newUser;
        }

        public List<Setmeal> getStandard() {
            return standard;
        }

        /**
         * Named setListActivity, not setActivity, so tools that pair setters to the activity field
         * by name find no match.
         */
        public void setListActivity(List<Setmeal> listActivity) {
            this.activity = listActivity;
        }

        public void setNewUser(List<Setmeal> listNewUser) {
            this.newUser = listNewUser;
        }

        public void setStandard(List<Setmeal> listStandard) {
            this.standard = listStandard;
        }
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMaxTime(String maxTime) {
        this.maxTime = maxTime;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public void setNowTime(String nowTime) {
        this.nowTime = nowTime;
    }

    public void setSuccess(String success) {
        this.success = success;
    }
}
