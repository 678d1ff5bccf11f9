/*
 * Reads developer-portal settings from cached application parameters to report whether this is a
 * development environment, whether code is managed by Git or SVN, the repository URLs and a
 * multi-parallel flag. Each getter reloads the parameters through getSystemParam.
 */
package kd.bos.servicehelper.util;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.param.AppParam;
import kd.bos.metadata.devportal.EnvTypeHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class DevportalCommonUtil {

    //非生产版才有版本管理
    public static boolean isDevelopEnv(){
        return EnvTypeHelper.EnvType.Develop.equals(EnvTypeHelper.getCurrentEnvType());
    }

    //是否为git管理
    public static boolean isGitManageType(){
        Map<String, Object> param = getSystemParam();
        // Any value other than exactly "git", including null, counts as not Git.
        String mngType = (String) param.get("combo_mng_type");
        //git:Git  svn:SVN
        return "git".equals(mngType);
    }

    public static boolean isEnableNewGit() {
        return true;
    }

    public static String getGitCommonRemoteUrl(){
        Map<String, Object> param = getSystemParam();
        return (String) param.get("git_url");
    }

    public static String getSvnCommonRemoteUrl(){
        Map<String, Object> param = getSystemParam();
        return (String) param.get("svn_url");
    }

    public static boolean isGitMultiParallel(){
        Map<String, Object> param = getSystemParam();
        Object git_multiparallel = param.get("git_multiparallel");
        if(git_multiparallel == null){
            return false;
        }
        // Boolean.parseBoolean ignores case, so "TRUE" gives true and any other text gives false.
        return Boolean.parseBoolean(git_multiparallel.toString());
    }

    private static Map<String, Object> getSystemParam() {
        AppParam param = new AppParam();
        //该参数表示ide参数
        param.setAppId("83bfebc800003dac");
        // Needs a current RequestContext, because the organization id is taken from it.
        param.setOrgId(RequestContext.get().getOrgId());
        param.setViewType("15");
        return SystemParamServiceHelper.loadAppParameterFromCache(param);
    }

    public static String getCodeManageType() {
        // Outside a development environment no parameters are read and "none" is returned. Inside
        // one, any setting other than git is reported as "svn".
        if(!isDevelopEnv()){
            return "none";
        }
        return isGitManageType() ? "git" : "svn";
    }

    public static String getCodeManageTypeByBizAppId(String bizAppId) {
        return getCodeManageType();
    }
}
