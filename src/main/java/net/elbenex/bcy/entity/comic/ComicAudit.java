package net.elbenex.bcy.entity.comic;

import java.io.Serializable;

/**
 * 描述：作品的审核信息，只作为ComicDetails.audit_message_list的元素，没有字段被读取
 */
public class ComicAudit implements Serializable {

}
