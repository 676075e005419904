/*
 * Marks a class or method to run in a Spring transaction that is read-only and uses READ_COMMITTED
 * isolation. It joins a running transaction or starts one, and it rolls back on any Throwable,
 * checked exceptions included. The annotation has no public modifier, so only code in this package
 * can use it.
 */
package com.ixvitix.api.cue.repository.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Target( { ElementType.TYPE, ElementType.METHOD } )
@Retention( RetentionPolicy.RUNTIME )
@Transactional( isolation = Isolation.READ_COMMITTED,
                propagation = Propagation.REQUIRED,
                readOnly = true,
                rollbackFor = Throwable.class )
@interface TxReadOnly {
}
