/*
 * Marks a method to run in a writable Spring transaction with READ_COMMITTED isolation. It joins a
 * running transaction or starts one, and rolls back on any Throwable. Unlike TxReadOnly, it
 * applies only to methods and cannot mark a whole class.
 */
package com.ixvitix.api.cue.repository.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Target( { ElementType.METHOD } )
@Retention( RetentionPolicy.RUNTIME )
@Transactional( isolation = Isolation.READ_COMMITTED,
                propagation = Propagation.REQUIRED,
                readOnly = false,
                rollbackFor = Throwable.class )
@interface TxReadWrite {
}
