package cn.ixsarex.rights.sdk.models

import cn.ixsarex.rights.viewer.home.HomeViewModel
import com.ixnoto.sdk.jackie.DataItem

/**
 * 用户账户信息
 */

data class Account(

        val code: String? = null,
        val message: String? = null,
        val model: AccountModel? = null,
        val sign: String? = null,
        val success: String? = null
) : DataItem {
    /**
     * Accounts carry no id.
     */
    override fun getId(): Nothing? = null

    data class AccountModel(
            val date: String? = null,
            val oldBalance: String? = null,
            val balance: String? = null,//剩余次数
            val day: Int = 0,//剩余天数
            val consumeLimitTsCount: String? = null//子账户可用额度, "-1" 不限
    )

    /**
     * 取证状态的枚举
     */
    enum class AccountState {
        NOFREQUENCY, FORENSICNUM, FORENSIC, FEWTIMESTOEVIDENCE, NOSUBFREQUENCY, FORENSICTHREE
    }

    /** Timestamps left, the count a capture is started with. */
    val tsCount: String? get() = model?.balance

    /** A sub-account's limit; "-1" (also when the back end gives none) means no limit. */
    val consumeLimitTsCount: String? get() = model?.consumeLimitTsCount ?: "-1"

    /**
     * The state the newer dashboard checks when the balance does not allow the capture as is; this
     * account model holds no sub-account limits, so it is the state getAccountState gives.
     */
    fun getAccountStateTwo(type: HomeViewModel.ObtainEvidenceType): AccountState? = getAccountState(type)

    /**
     * 根据剩余次数、天数和取证类型返回账户状态
     */
    fun getAccountState(type: HomeViewModel.ObtainEvidenceType): AccountState {
        //如果oldBalance为空或是0 并且day == 0 ，balance == 0

        model?.let {
            // A null balance counts as 0; a non-numeric balance makes toInt throw
            // NumberFormatException.
            var balance = it.balance?.toInt() ?:0

            // No old balance (null, empty or "0"), no days left and zero balance.
            if (((it.oldBalance.isNullOrEmpty() || it.oldBalance == "0")&&
                            it.day == 0 )&&
                            balance ==0) {
                return AccountState.NOFREQUENCY
            }

            //如果oldBalance为空或是0 并且day == 0 ，balance 不大于 12，类型不是图片或网页
            if (((it.oldBalance.isNullOrEmpty() || it.oldBalance=="0") &&
                            it.day == 0) && (balance <= 12) && type != HomeViewModel.ObtainEvidenceType.PHOTO && type!= HomeViewModel.ObtainEvidenceType.WEBPAGE) {
                // PHOTO and WEBPAGE skip this check, so with balance 1..12 they fall through to
                // FORENSIC instead.
                return AccountState.FEWTIMESTOEVIDENCE
            }

            //如果oldBalance不为空且不是0 或者day == 0
            if ((!it.oldBalance.isNullOrEmpty() && it.oldBalance !="0") ||
                    it.day==0) {
                //如果oldBalance为空或是0 并且day == 0 ，balance有值 大于 12
                if (((it.oldBalance.isNullOrEmpty() || it.oldBalance== "0")&&
                                it.day == 0) && (balance > 12)){
                    return AccountState.FORENSICNUM
                }

            }

            return AccountState.FORENSIC
        }

        // A null model is treated as FORENSIC.
        return AccountState.FORENSIC
    }
}
