/*
 * Raw form of an activity sign-up result: join and completefields stay as JSON strings, while
 * CompleteActivityMode holds them as parsed KeyValueMode lists. completedata and result are also
 * kept as strings, even though the sample above shows result as the number 1.
 */
package com.soldebex.phoneclient.model;

/**
 * 应募人员列表
 * "join": [
     {
     "踊跃":"1"
     },
     {
     "参加":"111"
     }
     ],
     "completefields": [
     {
     "姓名":"sdfa"
     },
     {
     "电话":"dsfa"
     }
     ],
     "completedata": "1400326221",
     "result": 1
 */
public class Text {
	/**
	 * 多方参加的人员json串
	 */
    private String join;
    /**
     * 用户填写的相应的对应字段的json串
     */
    private String completefields;
    
    /**
     * 完成时间
     */
    private String completedata;
    /**
     * 是否成功
     */
    private String result;
    
	public String getJoin() {
		return join;
	}
	public void setJoin(String join) {
		this.join = join;
	}
	public String getCompletefields() {
		return completefields;
	}
	public void setCompletefields(String completefields) {
		this.completefields = completefields;
	}
	public String getCompletedata() {
		return completedata;
	}
	public void setCompletedata(String completedata) {
		this.completedata = completedata;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
    
    

}
