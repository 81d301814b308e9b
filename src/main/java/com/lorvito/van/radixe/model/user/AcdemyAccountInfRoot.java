/*
 * Container whose account field holds a single AcademyAccountInf.
 */
package com.lorvito.van.radixe.model.user;

public class AcdemyAccountInfRoot {
    public AcademyAccountInf account;
}
