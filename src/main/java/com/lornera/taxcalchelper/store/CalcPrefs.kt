/*
 * The user's saved salary parameters, kept in MMKVStore. Until something is saved the defaults
 * below apply, so every screen can compute on first start.
 */
package com.lornera.taxcalchelper.store

import com.google.gson.Gson
import com.lornera.taxcalchelper.tax.DeductionCalculator
import com.lornera.taxcalchelper.tax.DeductionInput
import com.lornera.taxcalchelper.util.MMKVStore

object CalcPrefs {

    /**
     * Keys for the saved salary parameters in MMKVStore; each value, including the deduction items
     * as JSON, is read back as a string.
     */
    private const val KEY_MONTHLY_SALARY = "calc_monthly_salary"
    private const val KEY_SOCIAL_MONTHLY = "calc_social_insurance_monthly"
    private const val KEY_MONTHS_PAID = "calc_months_paid"
    private const val KEY_DEDUCTION_INPUT = "calc_deduction_input"

    /**
     * Fallbacks for a value that is absent or does not parse, so the getters always return a
     * number.
     */
    private const val DEFAULT_MONTHLY_SALARY = 15_000.0
    private const val DEFAULT_SOCIAL_MONTHLY = 1_575.0
    private const val DEFAULT_MONTHS_PAID = 1

    private val gson = Gson()

    fun getMonthlySalary(): Double =
        MMKVStore.getString(KEY_MONTHLY_SALARY, "").toDoubleOrNull() ?: DEFAULT_MONTHLY_SALARY

    fun getSocialInsuranceMonthly(): Double =
        MMKVStore.getString(KEY_SOCIAL_MONTHLY, "").toDoubleOrNull() ?: DEFAULT_SOCIAL_MONTHLY

    fun getMonthsPaid(): Int = MMKVStore.getString(KEY_MONTHS_PAID, "").toIntOrNull() ?: DEFAULT_MONTHS_PAID

    /**
     * Gson returns null for empty input, which maps to an all-default DeductionInput; malformed
     * JSON throws, is caught, and gives the same result.
     */
    fun loadDeductionInput(): DeductionInput = try {
        gson.fromJson(MMKVStore.getString(KEY_DEDUCTION_INPUT, ""), DeductionInput::class.java) ?: DeductionInput()
    } catch (e: Exception) {
        DeductionInput()
    }

    /**
     * Monthly sum of the saved deduction items, e.g. 1000 children education plus 1500 rent gives
     * 2500.
     */
    fun loadDeductionMonthlyTotal(): Double = DeductionCalculator.calculate(loadDeductionInput()).monthlyTotal
}
