package com.dalvatia.core.log;

/**
 * <h1>日志接口</h1>
 * <br/>
 * 描述：日志接口
 *
 */
public interface BizLogRecorder {

    /**
     * 描述：日志记录
     * @param request 请求
     * @param response 响应
     * @param handler controller 对象
     * @param handlerType 拦截器类型
     * @param duration 业务处理耗时，单位 ms
     */
    void log(Object request, Object response, Object handler, HandlerType handlerType, long duration);

    /**
     * <h1>拦截器类型</h1>
     * <br/>
     * 描述：拦截器类型
     */
    enum HandlerType {
        /**
         * Label strings differ from constant names, for example PreHandle gives "pre" and
         * AfterCompletion gives "afterCompletion".
         */
        PreHandle("pre"),PostHandle("post"),AfterCompletion("afterCompletion"),Exception("exception");
        private String value;
        public String getValue() {
            return value;
        }
        /**
         * Enum constants are JVM-wide singletons, so this changes the label for every caller.
         */
        public void setValue(String value) {
            this.value = value;
        }
        HandlerType(String value) {
            this.value = value;
        }
    }
}
