/*
 * Entity identifier strings, prefixed cfm_ or bdim_, kept as shared constants instead of repeated
 * literals.
 */
package kd.tmc.bdim.common.constant;

public class EntityConst {
  /**
   * Because these are static final String literals, the compiler inlines them into calling
   * classes, so a changed value reaches callers only once they are rebuilt.
   */
  public static final String CFM_LOANCONTRACT_BO = "cfm_loancontract_bo";
  public static final String CFM_LOANBILL_BOND = "cfm_loanbill_bond";
  public static final String CFM_LOANBILL_RESELLBOND = "cfm_loanbill_resellbond";
  public static final String CFM_LOANBILL_BOND_P = "cfm_loanbill_bond_p";

  public static final String BDIM_BOND_LIMIT = "bdim_bond_limit";
  public static final String BDIM_COSTSHARE = "bdim_costshare";
  public static final String BDIM_INTERMEDIARYSELECT = "bdim_intermediaryselect";
  public static final String BDIM_WINNINGBIDDER = "bdim_winningbidder";
  public static final String BDIM_ABSCOMFIRM = "bdim_abscomfirm";
  /**
   * The constant name and its value are spelled differently, FACTPRY versus productfactory.
   */
  public static final String CFM_PRODUCTFACTPRY = "cfm_productfactory";
  public static final String CFM_INITBILL_BOND = "cfm_initbill_bond";
  public static final String CFM_CONTRACTEXTEND_BO = "cfm_contractextend_bo";

}
